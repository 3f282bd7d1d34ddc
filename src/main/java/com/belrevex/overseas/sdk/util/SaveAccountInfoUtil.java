/*
 * After a registration, shows a full-screen dialog with the new account, the password and today's
 * date. Its screenshot button renders an off-screen copy of that information to a PNG.
 * alertAndSave is the entry point and calls saveImage, while saveGamePageShot separately captures
 * the current activity window through MediaStore. Dismissing the dialog in any way finishes the
 * host activity unless it is HLSdk.mGameActivity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;

public class SaveAccountInfoUtil {

    public static void alertAndSave(final Activity activity, final String account, final String password) {

        // The double negative means the dialog is shown only when there is no login info or the
        // user has no bound phone; a user with a bound phone returns here.
        if (!(BelrevexChannelInfo.getInstance().getUserLoginInfo() == null
                || (BelrevexChannelInfo.getInstance().getUserLoginInfo() != null
                && !BelrevexChannelInfo.getInstance().getUserLoginInfo().isBindPhone()))) {
            return;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .create();

        alertDialog.show();
        Util.setDialogFullScreen(alertDialog);
        // Both the close button and the screenshot button dismiss through this listener, so the
        // registration screen finishes either way.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (activity == HLSdk.mGameActivity) {
                    // 游戏界面不关闭
                } else {
                    activity.finish();
                }
            }
        });

        // Only outside touches are blocked; the back key can still cancel, which also runs the
        // dismiss listener.
        alertDialog.setCanceledOnTouchOutside(false);

        Window windows = alertDialog.getWindow();
        // The layout goes on the window after show(), because AlertDialog installs its own content
        // when first shown and would replace anything set earlier.
        windows.setContentView(R.layout.hl_alert_regist_success);

        TextView sNotice = (TextView) windows.findViewById(R.id.hl_success_notice);
        if (HLSdk.isPhone(activity)) {
            sNotice.setText(R.string.hl_alert_regist_success_notice_phone);
        } else {
            sNotice.setText(R.string.hl_alert_regist_success_notice);
        }
        ImageView logo = (ImageView) windows.findViewById(R.id.id_logo);
        UISwitchUtil.switchLogo(logo);
        // INVISIBLE rather than GONE keeps the space these controls take, so the rest of the
        // layout does not shift.
        windows.findViewById(R.id.hl_sdk_switch).setVisibility(View.INVISIBLE);
        windows.findViewById(R.id.Hl_Sdk_Close).setVisibility(View.INVISIBLE);

        windows.findViewById(R.id.Hl_Sdk_Close2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });

        ((TextView) windows.findViewById(Util.getResID(activity, "hl_account",
                "id"))).setText(account);

        ((TextView) windows.findViewById(Util.getResID(activity, "hl_pwd",
                "id"))).setText(password);

        ((TextView) windows.findViewById(Util.getResID(activity, "hl_opp_time", "id"))).setText(Util.dateFormat("" + System.currentTimeMillis(), "yyyy-MM-dd"));

        Button hl_screen_shot = (Button) windows
                .findViewById(Util.getResID(activity, "hl_screen_shot", "id"));
        hl_screen_shot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving runs before cancel, so the image is written and its toast shown before
                // the dismiss listener can finish the activity.
                saveImage(activity, account, password);
                alertDialog.cancel();
            }
        });
    }

    /**
     * Inflates a separate recovery layout that is never attached to a window, fills in the account
     * details, then measures and draws it to a bitmap. On Android 10 and later it saves through
     * MediaStore and returns on success; otherwise, or if that attempt fails, it writes the file
     * directly.
     */
    private static void saveImage(Activity activity, String account, String password) {
        String appName = activity.getPackageManager().getApplicationLabel(
                activity.getApplicationInfo()).toString();
        String dateTime = Util.dateFormat("" + System.currentTimeMillis(),
                "yyyy-MM-dd HH:mm:ss");
        String noteDescStart = activity.getString(
                R.string.hl_note_msg_account_recovery,
                UISwitchUtil.getCompanyName(activity), appName);

        // The first occurrence of appName in the formatted note is coloured red; if the name
        // starts at 12 and has 4 characters, characters 12 to 16 are coloured.
        int index = noteDescStart.indexOf(appName);
        SpannableStringBuilder span = new SpannableStringBuilder(
                noteDescStart + dateTime);
        ForegroundColorSpan redColor = new ForegroundColorSpan(Color.RED);
        span.setSpan(redColor, index, index + appName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Landscape selects the _land layout so the rendered image matches the screen's shape.
        boolean isLand = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        View view = LayoutInflater.from(activity).inflate(isLand ?
                R.layout.hl_alert_recovery_account_land : R.layout.hl_alert_recovery_account, null);
        ImageView logo = (ImageView) view.findViewById(R.id.id_logo);
        UISwitchUtil.switchLogo(logo);
        ((TextView) view.findViewById(R.id.id_recovery_id))
                .setText(account);
        ((TextView) view.findViewById(R.id.id_recovery_code))
                .setText(password);
        ((TextView) view.findViewById(R.id.id_note_desc)).setText(span);
        // ---------保存截屏------------------
        view.setDrawingCacheEnabled(true);
        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // A detached view has no size, so it is measured to exactly the screen's width and height
        // and laid out at the origin before the drawing cache is read.
        view.measure(MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
                MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bmp = view.getDrawingCache();
        boolean bitMapOk = false;
        String SavePath = Environment.getExternalStorageDirectory().getPath();
        // The name embeds a yyyy_MM_dd_hh:mm:ss timestamp. On Android 10 and later only the file
        // name is used, as DISPLAY_NAME under Pictures/Account.
        String photoUrl = SavePath + "/belrevex_account_message_"
                + Util.dateFormat("" + System.currentTimeMillis(), "yyyy_MM_dd_hh:mm:ss") + ".png";
        File file = new File(photoUrl);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/" + "Account");
            Uri contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                Uri insertUri = activity.getContentResolver().insert(contentUri, contentValues);
                parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(insertUri, "w", null);
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                // The stream wraps the descriptor from the content resolver; the finally block
                // closes that descriptor whether or not compress succeeds.
                bitMapOk = bmp.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(fileDescriptor));
                if (bitMapOk) {
                    Toast.makeText(activity, R.string.hl_toast_print_screen, Toast.LENGTH_LONG).show();
                    // Returning skips the direct-file write below, so the image is saved once;
                    // finally still runs first.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (parcelFileDescriptor != null) {
                    try {
                        parcelFileDescriptor.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Reached before Android 10, or after the MediaStore attempt failed or compress returned
        // false. It writes to the external storage root, with the stream closed by
        // try-with-resources.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitMapOk = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            if (bitMapOk) {
                Toast.makeText(activity, activity.getResources().getString(R.string.hl_toast_print_screen), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the activity's whole decor view as it is drawn now and stores it as a PNG through
     * the MediaStore images collection.
     */
    public static void saveGamePageShot(Activity activity) {
        View view = activity.getWindow().getDecorView().getRootView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
        boolean bitMapOk = false;
        // This path under the app's external files directory supplies the file name and, before
        // Android 10, the DATA column.
        String SavePath = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        String photoUrl = SavePath + "/belrevex_account_message_"
                + Util.dateFormat("" + System.currentTimeMillis(), "yyyy_MM_dd_hh:mm:ss") + ".png";
        File file = new File(photoUrl);
        Uri contentUri;
        ContentValues contentValues = new ContentValues();
        ContentResolver contentResolver = activity.getContentResolver();
        // Android 10 and later place the image by RELATIVE_PATH in Pictures/Account. Older
        // versions give the absolute path in DATA and use EXTERNAL_CONTENT_URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/" + "Account");
            contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // insert creates the media entry, and the write descriptor then receives the PNG; a
            // failure at any step is printed and no toast is shown.
            Uri insertUri = contentResolver.insert(contentUri, contentValues);
            parcelFileDescriptor = contentResolver.openFileDescriptor(insertUri, "w", null);
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            bitMapOk = bmp.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(fileDescriptor));
            if (bitMapOk) {
                Toast.makeText(activity, R.string.hl_toast_print_screen, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
