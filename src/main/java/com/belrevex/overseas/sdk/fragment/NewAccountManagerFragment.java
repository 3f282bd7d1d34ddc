/*
 * Builds the account-management panel: the bind, switch and delete entries each push their own
 * fragment on top, and the close icon finishes the host activity. The logo is also a hidden
 * trigger. Each tap records a timestamp in a shared queue, and a sixth tap within three seconds of
 * the oldest stored one opens a dialog of build, user and device details. The dialog text is
 * assembled from a bundled asset, the logged-in user, package settings and the app's package info.
 * Its copy button puts the same text on the clipboard and then closes the dialog.
 */
package com.belrevex.overseas.sdk.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.ResUtils;
import com.belrevex.overseas.sdk.util.Util;
import com.belrevex.overseas.sdk.view.HLTextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewAccountManagerFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mCloseBtn;

    private HLTextView mDeleteBtn;

    private HLTextView mAccountBindBtn;

    private HLTextView mAccountSwitchBtn;

    private ImageView mLogoView;

    private AlertDialog saveVersion;
    /**
     * Timestamps of recent logo taps, oldest first. The field is static, so the count carries over
     * between instances of this fragment. Once it reaches five entries it stays at five, except
     * when it is emptied as the dialog opens.
     */
    private static final Queue<Long> timeClick = new LinkedList<Long>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View mView = inflater.inflate(R.layout.hl_fragment_new_accountmanager,
                container, false);

        initView(mView);

        return mView;
    }

    private void initView(View view){
        mLogoView= (ImageView) view.findViewById(R.id.hl_fragment_new_accountmanager_logo);
        mCloseBtn= (ImageView) view.findViewById(R.id.hl_fragment_new_accountmanager_close);
        mDeleteBtn= (HLTextView) view.findViewById(R.id.hl_fragment_new_accountmanager_delete);
        mAccountBindBtn= (HLTextView) view.findViewById(R.id.hl_fragment_new_accountmanager_bind);
        mAccountSwitchBtn= (HLTextView) view.findViewById(R.id.hl_fragment_new_accountmanager_switch);

        mCloseBtn.setOnClickListener(this);
        mLogoView.setOnClickListener(this);
        mAccountBindBtn.setTextClickListener(new HLTextView.OnTextClickListener() {
            @Override
            public void onTextClick() {
                NewAccountManagerFragment.this.addFragment(new NewAccountBindFragment());
            }
        });

        mAccountSwitchBtn.setTextClickListener(new HLTextView.OnTextClickListener() {
            @Override
            public void onTextClick() {
                NewAccountManagerFragment.this.addFragment(new NewAccountSwitchFragment());
            }
        });

        mDeleteBtn.setTextClickListener(new HLTextView.OnTextClickListener() {
            @Override
            public void onTextClick() {
                NewAccountManagerFragment.this.addFragment(new NewAccountDeleteFragment());
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by resource name on every click, so these names must refer to the same
        // views bound through R ids in initView, or the taps do nothing.
        if(v.getId()== ResUtils.getViewId("hl_fragment_new_accountmanager_close")){

            getActivity().finish();

        }else if(v.getId()==ResUtils.getViewId("hl_fragment_new_accountmanager_logo")){
            queryVersionInfo();//连点 显示版本
        }
    }

    /**
     * Detects a burst of taps. The first five calls only enqueue their time; after that, each call
     * removes the oldest time and opens the dialog if that time is under 3000 ms old. Example:
     * taps at 0, 500, 1000, 1500 and 2000 fill the queue, and a tap at 2500 polls 0, finds 2500 <
     * 3000 and shows the dialog. A tap at 3200 instead would poll 0, fail the test and enqueue
     * 3200, leaving five entries.
     */
    private void queryVersionInfo() {
        long now = System.currentTimeMillis();
        if (timeClick.size() >= 5) {
            Long item = timeClick.poll();
            // Clearing the queue means six more taps are needed before the dialog can open again.
            if (item != null && now - item < 3000) {
                timeClick.clear();
                final StringBuilder textBuf = new StringBuilder();
                BufferedReader in = null;
                try {
                    InputStream is = mActivity.getAssets().open("sdk_version.txt");
                    InputStreamReader isr = new InputStreamReader(is);
                    in = new BufferedReader(isr);
                    String line;
                    // Reading stops at the first blank line or at end of file, because
                    // TextUtils.isEmpty is true for both an empty string and null.
                    while (!TextUtils.isEmpty((line = in.readLine()))) {
                        if (!TextUtils.isEmpty(line)) {
                            // Each line is trimmed and its ASCII colons are replaced with the
                            // full-width colon that the uid, Version and UDID labels below also
                            // use.
                            line = line.trim().replace(":", "：");
                        }
                        textBuf.append(line + "\n");
                    }
                } catch (Exception e) {
                    LogUtil.e("获取sdk版本文件失败",e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Falls back to 0 when the SDK has no instance or the user has no uid, so the uid
                // line is always present.
                long uid = 0;
                if (HLSdk.instance != null && BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid() != null) {
                    uid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid().longValue();
                }
                textBuf.append("uid：").append(uid);
                Integer productId = BuildPackageInfo.getInstance().getProductId();
                if (productId != null) {
                    textBuf.append("\nproductId: ").append(productId);
                }
                Integer channelId = BuildPackageInfo.getInstance().getChannelId();
                if (channelId != null) {
                    textBuf.append("\nchannelId: ").append(channelId);
                }
                // The host line is added only for a non-empty API URL, which getDomain reduces to
                // its scheme, host and optional port.
                String openApi = BuildPackageInfo.getInstance().getAccessOpenApiUrl();
                if (!TextUtils.isEmpty(openApi)) {

                    String debugDomain = getDomain(openApi);
                    textBuf.append("\nhost: ").append(debugDomain);
                }
                try {
                    PackageManager manager = mActivity.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                    textBuf.append("\nVersion：").append(info.versionName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                textBuf.append("\nUDID：").append(AccessHttpService.getUDID());
                // Only one version dialog is kept at a time: an earlier one that is still showing
                // is dismissed before its reference is replaced.
                if (this.saveVersion != null && this.saveVersion.isShowing()) {
                    this.saveVersion.dismiss();
                }
                // The dialog is shown first so that it has already installed its own layout. The
                // setContentView below then replaces that layout instead of being overwritten by
                // it.
                this.saveVersion = new AlertDialog.Builder(this.mActivity, 3).show();
                final Window window = this.saveVersion.getWindow();
                if (window != null) {
                    window.setContentView(R.layout.hl_alert_guest);
                    ((TextView) window.findViewById(R.id.hl_msg_title)).setText(R.string.hl_version_info);
                    ((TextView) window.findViewById(R.id.hl_msg_text)).setText(textBuf.toString());
                    ((TextView) window.findViewById(R.id.hl_msg_text)).setLineSpacing(1.0f, 1.4f);
                    final Button save = (Button) window.findViewById(R.id.hl_commit);
                    save.setText(R.string.hl_copy);
                    final String version = textBuf.toString();
                    save.setTag(version);
                    // The copy handler copies the same text the dialog displays. If the clipboard
                    // service is unavailable it skips the copy but still shows the toast. It then
                    // detaches itself and drops the dialog reference, so a later burst builds a
                    // fresh dialog.
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ClipboardManager cmb = (ClipboardManager) NewAccountManagerFragment.this.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            if (cmb != null) {
                                ClipData clip = ClipData.newPlainText(getString(R.string.hl_version_info), textBuf.toString());
                                cmb.setPrimaryClip(clip);
                            }
                            Toast.makeText(NewAccountManagerFragment.this.mActivity, R.string.hl_copy_success, Toast.LENGTH_SHORT).show();
                            if (NewAccountManagerFragment.this.saveVersion != null && NewAccountManagerFragment.this.saveVersion.isShowing()) {
                                save.setOnClickListener(null);
                                NewAccountManagerFragment.this.saveVersion.dismiss();
                                NewAccountManagerFragment.this.saveVersion = null;
                            }
                        }
                    });
                    Util.setFullScreen(this.mActivity);
                }
                return;
            }
        }
        timeClick.offer(now);
    }

    private String getDomain(String str) {
        String http = "((http|ftp|https)://)(([a-zA-Z0-9._-]+)|([0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}))(([a-zA-Z]{2,6})|(:[0-9]{1,5})?)";
        Pattern pattern = Pattern.compile(http);

        Matcher matcher = pattern.matcher(str);
        String domain;
        if (matcher.matches()) {
            domain = str;
        } else {
            String[] arr = str.split(http);
            if (arr.length > 1) {
                domain = str.substring(0, str.length() - arr[1].length());
            } else {
                domain = arr[0];
            }
        }
        return domain;
    }

}
