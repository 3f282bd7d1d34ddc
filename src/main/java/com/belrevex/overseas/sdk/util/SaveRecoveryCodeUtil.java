/*
 * Shows a full-screen notice dialog after a guest login, then renders the user's recovery id and
 * code into an off-screen layout, captures it as a bitmap and saves it as a PNG. alertRecoveryCode
 * builds and shows the dialog and then calls saveIamge; any exception from either is logged and
 * not rethrown. On Android 10 and later the image goes through MediaStore first and falls back to
 * a direct file write when that path does not finish, while older versions write the file
 * directly. getRate and getDisplayMetrics derive a screen aspect ratio from the activity's
 * display.
 */
package com.belrevex.overseas.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.User;

import java.io.File;
import java.io.FileOutputStream;

public class SaveRecoveryCodeUtil {

    public static void alertRecoveryCode(final Activity activity, final User userLoginResponse) {
        try {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();//创建对话框
            // show() runs first so the dialog's window is already created when its size and
            // content view are changed below.
            alertDialog.show();

            Util.setDialogFullScreen(alertDialog);

            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    // Closing the dialog finishes the hosting activity, except when that activity
                    // is the game's own one held in HLSdk.mGameActivity, which stays open.
                    if (activity == HLSdk.mGameActivity) {
                        return;
                    }

                    activity.finish();
                }
            });

            // Touching outside does not close the dialog; cancel() from the hl_commit button also
            // runs the dismiss listener above.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setContentView(R.layout.hl_alert_guest);

            Button button = (Button) alertDialog.getWindow().findViewById(R.id.hl_commit);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                }
            });

            // The card is saved as soon as the dialog appears, whether or not the user presses the
            // button.
            saveIamge(activity, userLoginResponse);
        } catch (Exception e) {
            // Failures here, including those thrown out of saveIamge, are logged and not rethrown,
            // so the caller continues normally.
            LogUtil.e(e.getMessage(), e);
        }

    }


    /**
     * Fills the recovery card with the user's recovery id, code and a note naming the app, draws
     * it into a screen-sized bitmap and writes it as a PNG, with a toast when compression
     * succeeds.
     */
    private static void saveIamge(Activity activity, User user) {

        String recoveryId = user.getRecovery_id();
        String recoveryCode = user.getRecovery_code();

        String gameName = activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()).toString();

        String noteDesc = activity.getResources().getString(R.string.hl_note_msg_guest_recovery, UISwitchUtil.getCompanyName(activity),gameName);

        // Only the first occurrence of the app label inside the formatted note is colored red.
        int start = noteDesc.indexOf(gameName);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(noteDesc);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        spannableStringBuilder.setSpan(foregroundColorSpan, start, start + gameName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        boolean isLand = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        View v = LayoutInflater.from(activity).inflate(isLand ? R.layout.hl_alert_recovery_account_land : R.layout.hl_alert_recovery_account, null);
        ImageView logoImage = (ImageView) v.findViewById(R.id.id_logo);

        UISwitchUtil.switchLogo(logoImage);

        TextView recoveryIdText = (TextView)v.findViewById(R.id.id_recovery_id);
        TextView recoveryCodeText = (TextView)v.findViewById(R.id.id_recovery_code);
        TextView noteDescText = (TextView)v.findViewById(R.id.id_note_desc);

        recoveryIdText.setText(recoveryId);
        recoveryCodeText.setText(recoveryCode);
        noteDescText.setText(spannableStringBuilder);

        // The drawing cache is enabled so that getDrawingCache below builds a bitmap of this view.
        v.setDrawingCacheEnabled(true);

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // The inflated view was never attached to a window, so it is measured to the exact screen
        // width and height and laid out at the origin; without these two steps its size stays
        // zero.
        v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap bmp = v.getDrawingCache();

        String name = Environment.getExternalStorageDirectory().getPath();
        // The path is the external storage root plus a yyyy_MM_dd_hh:mm:ss timestamp; on Android
        // 10+ only the file-name part becomes the MediaStore display name.
        String photoPath = name + "/belrevex_account_recovery_"+Util.dateFormat((System.currentTimeMillis()+""), "yyyy_MM_dd_hh:mm:ss")+".png";
        File file = new File(photoPath);

        // The PNG is inserted into MediaStore under Pictures/Account; a successful compress
        // returns here, while an exception or a false result falls through to the direct file
        // write below.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Account");
            ContentResolver resolver = activity.getContentResolver();
            Uri url = null;
            ParcelFileDescriptor pfdOutput = null;
            try {
                Uri external = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                url = resolver.insert(external, contentValues);
                // 获取文件描述符（r：读取；w:写入；rw：读写; wa：往文件末尾追加（不能用于Uri），需要考虑是否需要添加转换模式"t"，如"wt"）
                pfdOutput = resolver.openFileDescriptor(url, "w", null);
                // 通过Java文件输出流写入到描述符对应的输出流，写入到系统公共目录下
                boolean bitMapIsSave = bmp.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(pfdOutput.getFileDescriptor()));
                if (bitMapIsSave) {
                    //截屏成功
                    Toast.makeText(activity,R.string.hl_toast_print_screen,Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The descriptor is closed on success, failure and the early return alike.
                try {
                    if (pfdOutput != null) {
                        pfdOutput.close();
                    }
                } catch (Exception e) {

                }
            }
        }

        // 媒体库保存失败或系统版本较低时，直接写入文件
        try (FileOutputStream out = new FileOutputStream(file)) {
            //截屏
            boolean bitMapIsSave = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The toast appears only when compress reports success; write errors are printed and
            // the method ends without telling the user.
            if (bitMapIsSave) {
                //截屏成功
                Toast.makeText(activity,R.string.hl_toast_print_screen,Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Long side divided by short side, so orientation does not matter: 1080x2340 and 2340x1080
     * both give about 2.17; if the metrics cannot be read the result is 1.
     */
    private static float getRate(Activity activity) {

        int width = 0;
        int height = 0;

        try {
            width = getDisplayMetrics(activity).widthPixels;
            height = getDisplayMetrics(activity).heightPixels;
        } catch (Exception e1) {
            return 1;
        }

        float rate = 0f;

        if (width > height) {
            rate = (width * 1.0f) / height;
        } else {
            rate = (height * 1.0f) / width;
        }

        return rate;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm;

    }
}
