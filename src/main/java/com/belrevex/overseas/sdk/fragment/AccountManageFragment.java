/*
 * Shows the signed-in account page. It reads the current user from BelrevexChannelInfo, fills in
 * the name and notice text, and picks the header image and which bind and password buttons to show
 * from the stored login type. One click handler routes the close, logout, bind and password
 * buttons: it either removes this page or adds a bind, password-change or sandbox page through
 * addFragment. The header image has two hidden gestures: a long press copies the device UDID to
 * the clipboard, and a fast burst of taps opens the sandbox password page.
 */
package com.belrevex.overseas.sdk.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.api.CommonCallBack;
import com.belrevex.overseas.sdk.login.OverseaLoginImp;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.util.AccessHttpService;
import com.belrevex.overseas.sdk.util.AccountManager;
import com.belrevex.overseas.sdk.util.BelrevexToast;
import com.belrevex.overseas.sdk.util.LoginTypeConstants;
import com.belrevex.overseas.sdk.util.OkHttpImageView;
import com.belrevex.overseas.sdk.util.UISwitchUtil;

public class AccountManageFragment extends BaseFragment implements View.OnClickListener {

    TextView tvAccount;
    ImageView ivHead;
    Button btnBindPhone, btnChangePwd, btnBindAccount;
    /**
     * zhanwei and linearLayout are only toggled by refreshShow; linearLayout is the hl_ll_bind
     * container, hidden as a whole once the user has both a username and a bound email or phone.
     */
    View zhanwei, linearLayout;
    TextView tvNotice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_account_manager, container, false);
        initView(view);

        // Prefers the username and falls back to the nickname when the username is null or empty,
        // so a channel login with no username shows its nickname.
        String showName = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUsername();
        if (TextUtils.isEmpty(showName)) {
            showName = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getNikeName();
        }
        tvAccount.setText(showName);

        // initView must run first because refreshShow writes to the views it looks up; calling it
        // earlier would hit null fields.
        refreshShow(AccountManager.getLoginType(), BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser());
        return view;
    }

    private void initView(View view) {
        tvAccount = (TextView) view.findViewById(R.id.hl_TextView_Account);
        tvNotice = (TextView) view.findViewById(R.id.hl_sdk_notice);
        btnBindPhone = (Button) view.findViewById(R.id.hl_sdk_bind_phone);
        // Sets the default "please bind" texts by whether HLSdk.isPhone is true; refreshShow may
        // later replace the notice with the value already bound.
        if (HLSdk.isPhone(getActivity())) {
            btnBindPhone.setText(R.string.hl_btn_text_bind_phone);
            tvNotice.setText(R.string.hl_note_msg_bind_phone);
        } else {
            btnBindPhone.setText(R.string.hl_btn_text_bind_email);
            tvNotice.setText(R.string.hl_note_msg_bind_email);
        }
        btnBindAccount = (Button) view.findViewById(R.id.hl_sdk_bind_account);
        btnChangePwd = (Button) view.findViewById(R.id.hl_sdk_change_pwd);

        ivHead = (ImageView) view.findViewById(R.id.hl_iv_head);
        zhanwei = view.findViewById(R.id.hl_zhanwei);
        linearLayout = view.findViewById(R.id.hl_ll_bind);

        view.findViewById(R.id.Hl_Sdk_Close).setOnClickListener(this);
        view.findViewById(R.id.hl_sdk_logout).setOnClickListener(this);
        // Returning false leaves the long press unconsumed, so Android can still deliver the tap
        // to the counter below when the finger lifts.
        view.findViewById(R.id.hl_iv_head).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                headLongClick();
                return false;
            }
        });
        view.findViewById(R.id.hl_iv_head).setOnClickListener(new View.OnClickListener() {
            // Tap times; 18 taps within 2 seconds open the sandbox password page
            long[] mHints = new long[18];

            public void onClick(View v) {
                // Shifts the window one slot left so mHints[0] holds the 18th most recent tap, and
                // the page opens only if that tap was within 2000 ms. Uptime is used, so changes
                // to the wall clock don't matter. Before 18 taps mHints[0] is still 0, so the
                // check fails unless the device has been up for less than 2 s.
                System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
                mHints[mHints.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - mHints[0] <= 2000)
                    inputPwd();
            }
        });
        view.findViewById(R.id.hl_sdk_bind_phone).setOnClickListener(this);
        view.findViewById(R.id.hl_sdk_bind_account).setOnClickListener(this);
        view.findViewById(R.id.hl_sdk_change_pwd).setOnClickListener(this);
    }

    /**
     * A null user leaves every view untouched. The login type picks one of three layouts: types
     * accepted by LoginTypeConstants.isNeedBind get the default icon and no password change, and
     * type 0 gets the switchable header, password change and bind buttons according to what is
     * bound. Every other type hides the notice, password change and bind area.
     */
    public void refreshShow(int loginType, User user) {
        if (user == null) {
            return;
        }

        if (HLSdk.isPhone(getActivity())) {
            // The notice is only replaced when the matching contact is non-empty; otherwise the
            // text set in initView stays.
            if (!TextUtils.isEmpty(user.getPhone())) {
                tvNotice.setText(getString(R.string.hl_note_msg_binded_phone, user.getPhone()));
            }
        } else {
            if (!TextUtils.isEmpty(user.getEmail())) {
                tvNotice.setText(getString(R.string.hl_note_msg_binded_email, user.getEmail()));
            }
        }

        if (LoginTypeConstants.isNeedBind(loginType)) {
            ivHead.setImageResource(R.drawable.hl_sdk_user_icon);
            btnChangePwd.setVisibility(View.GONE);
            zhanwei.setVisibility(View.INVISIBLE);
        } else if (loginType == 0) {
            UISwitchUtil.switchHeader(ivHead);
            zhanwei.setVisibility(View.GONE);
            btnChangePwd.setVisibility(View.VISIBLE);

            // Both bound hides the bind area; only email or phone bound swaps the phone button for
            // the account-bind button; only a username shows the phone button alone. When neither
            // is set, no branch runs and the buttons keep their layout visibility.
            if (user.isBindEmailOrPhone(getActivity()) && !TextUtils.isEmpty(user.getUsername())) {
                linearLayout.setVisibility(View.GONE);
            } else if (user.isBindEmailOrPhone(getActivity())) {
                btnBindPhone.setVisibility(View.GONE);
                btnBindAccount.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(user.getUsername())){
                btnBindPhone.setVisibility(View.VISIBLE);
                btnBindAccount.setVisibility(View.GONE);
            }
        } else {
            ivHead.setImageResource(R.drawable.hl_sdk_user_icon);
            tvNotice.setVisibility(View.INVISIBLE);
            btnChangePwd.setVisibility(View.INVISIBLE);
            linearLayout.setVisibility(View.INVISIBLE);
        }

        // Runs for any login type. A "facebook" channel user first gets the default icon, then the
        // profile picture fetched by channel uid; the callback swaps it in only when the load
        // reports success with a non-null bitmap, so a failed load keeps the default icon.
        if ("facebook".equals(user.getChannel())) {

            ivHead.setImageResource(R.drawable.hl_sdk_user_icon);
            OkHttpImageView.loadingImage("https://graph.facebook.com/v4.0/" + user.getChannelUid() + "/picture?type"
                    + "=normal", new CommonCallBack<Bitmap, Bitmap, Object>() {
                // setData and getData just hold an object on this callback; callBack's return
                // value is always null.
                Object o;

                @Override
                public Bitmap callBack(boolean b, Bitmap bitmap) {
                    if (b && bitmap != null) {
                        ivHead.setImageBitmap(bitmap);
                    }
                    return null;
                }

                @Override
                public void setData(Object o) {
                    this.o = o;
                }

                @Override
                public Object getData() {
                    return o;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Hl_Sdk_Close) {
            close();
        } else if (v.getId() == R.id.hl_sdk_logout) {
            logout();
        } else if (v.getId() == R.id.hl_sdk_bind_phone) {    //绑定
            bindPhone();
        } else if (v.getId() == R.id.hl_sdk_bind_account) {    //绑定
            bindAccount();
        } else if (v.getId() == R.id.hl_sdk_change_pwd) {    //修改
            changePwd();
        }
    }

    public void close() {
        removeFragment();
    }

    /**
     * Logs out through OverseaLoginImp with the holding activity and HLSdk.instance before this
     * page is removed.
     */
    public void logout() {
        OverseaLoginImp.getInstance(getHoldingActivity(), HLSdk.instance).logout(getHoldingActivity());
        removeFragment();
    }

    /**
     * Copies AccessHttpService.getUDID() to the clipboard and confirms it with a toast shown
     * through mActivity.
     */
    public boolean headLongClick() {
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(AccessHttpService.getUDID());
        BelrevexToast.show(mActivity, "设备UDID成功复制到剪切板！");
        return false;
    }

    /**
     * Both bind pages are created with false from their getFragment factory.
     */
    public void bindPhone() {
        addFragment(BindPhoneFragment.getFragment(false));
    }

    public void bindAccount() {
        addFragment(BindAccountFragment.getFragment(false));
    }

    public void changePwd() {
        addFragment(new ChangePwdFragment());
    }

    /**
     * Reached only from the tap counter on the header image.
     */
    public void inputPwd() {
        addFragment(new SanboxPwdFragment());
    }
}
