/*
 * Collects a recovery ID and a recovery code and, when both are filled in, passes them to YjmLogin
 * to sign in; otherwise it shows a toast asking for both. The back and cancel buttons both pop
 * this fragment, and the info icon pushes an explanation fragment.
 */
package com.belrevex.overseas.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.module.thirdpartylogins.yjm.YjmLogin;
import com.belrevex.overseas.sdk.util.ResUtils;
import com.belrevex.overseas.sdk.util.T;

public class NewAccountSwitchRepeatCodeFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mBackBtn;
    /**
     * 用户名
     */
    private TextView mUserName;
    //取消按钮
    private Button mCancelBtn;

    //确认按钮
    private Button mSubmitBtn;

    //恢复ID输入框
    private EditText mRecoveryIdEdit;

    //        恢复密码键入框
    private EditText mReoveryCodeEdit;



    private ImageView mRepeatShowBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View mView = inflater.inflate(R.layout.hl_fragment_new_accountswitch_repeatcode,
                container, false);

        initView(mView);

        return mView;
    }

    private void initView(View view){

        mBackBtn = (ImageView) view.findViewById(R.id.hl_fragment_new_accountswitch_back);
        mUserName = (TextView) view.findViewById(R.id.hl_fragment_new_accountswitch_username);
        mCancelBtn= (Button) view.findViewById(R.id.hl_repeat_code_cancel);
        mSubmitBtn= (Button) view.findViewById(R.id.hl_repeat_code_submit);
        mRecoveryIdEdit= (EditText) view.findViewById(R.id.hl_recovery_id_edit_account);
        mReoveryCodeEdit= (EditText) view.findViewById(R.id.hl_recovery_code_edit_account);
        mRepeatShowBtn= (ImageView) view.findViewById(R.id.hl_fragment_new_accountswitch_show);


        mBackBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mRepeatShowBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Back and cancel lead to the same action. Ids are looked up by name and must match the
        // views bound in initView.
        if(v.getId()== ResUtils.getViewId("hl_fragment_new_accountswitch_back")){
            removeFragment();
        }else if(v.getId()==ResUtils.getViewId("hl_repeat_code_cancel")){
            removeFragment();
        }else if(v.getId()==ResUtils.getViewId("hl_repeat_code_submit")){
            // Pressing submit with an empty field keeps the form open so the user can correct it.
            doLogin();
        }else if(v.getId()==ResUtils.getViewId("hl_fragment_new_accountswitch_show")){
            addFragment(new NewAccountBindRepeatCodeIntroFragment());
        }
    }

    /**
     * Only emptiness is checked, without trimming, so a field holding just spaces passes and is
     * sent as typed. The fourth argument, true, goes to YjmLogin unchanged, and this method does
     * not handle any result or error.
     */
    public void doLogin(){
        String usernameString = mRecoveryIdEdit.getText().toString();
        String passwordString = mReoveryCodeEdit.getText().toString();
        if (usernameString.length() > 0 && passwordString.length() > 0) {
            YjmLogin login=new YjmLogin();
            login.doLogin(getHoldingActivity(), usernameString, passwordString,true);
        } else {
            T.show(getHoldingActivity(), getHoldingActivity().getString(R.string.hl_account_and_pwd_can_not_null), false);
        }
    }



}
