/*
 * Each fragment gets its host activity on attach and uses it to push and pop screens, show a
 * blocking dialog and send local broadcasts. The success and failure broadcasts use different
 * actions, and they carry loginResult with different types.
 */
package com.belrevex.overseas.sdk.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrevex.overseas.sdk.activity.BaseContentActivity;
import com.belrevex.overseas.sdk.model.LoginInfo;

/**
 * A screen of the SDK's activities: the stack it is on, a loading dialog, and the broadcasts that
 * tell the login module how a login ended.
 */
public class BaseFragment extends Fragment {
    protected BaseContentActivity mActivity;
    private ProgressDialog loading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means these fragments can only be hosted by a BaseContentActivity or a
        // subclass.
        mActivity = (BaseContentActivity) context;
    }

    public BaseContentActivity getHoldingActivity() {
        return mActivity;
    }

    protected String getPackageName() {
        return mActivity.getPackageName();
    }

    protected void addFragment(Fragment fragment) {
        mActivity.addFragment(fragment);
    }

    protected void removeFragment() {
        mActivity.removeFragment();
    }

    protected void showLoading() {
        // Created once and reused by later calls. It cannot be cancelled, so the screen stays
        // blocked until dismissLoading is called.
        if (loading == null) {
            loading = new ProgressDialog(mActivity);
            loading.setCancelable(false);
        }
        loading.show();
    }

    protected void dismissLoading() {
        // Safe to call before any showLoading, because it does nothing while no dialog exists.
        if (loading != null) {
            loading.dismiss();
        }
    }

    protected void sendLoginSuccessBroadcast(LoginInfo loginInfo) {
        Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN");
        // Here loginResult is a boolean. The failure broadcast below puts a String under the same
        // key.
        intent.putExtra("loginResult", true);
        intent.putExtra("user", loginInfo);
        // Local broadcasts reach only receivers registered in this app process.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    protected void sendLoginFailBroadcast(String failMsg) {
        Intent intent = new Intent("com.belrevex.overseas.sdk.receiver.local.LOGIN_ERR");
        intent.putExtra("loginResult", "belrevex");
        intent.putExtra("failMsg", failMsg);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }
}
