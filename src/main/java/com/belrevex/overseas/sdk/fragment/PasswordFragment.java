/*
 * Adds password-visibility toggling to an existing layout that contains the hl_et_pwd field and
 * the hl_password_show button; it is a plain click listener, not a fragment. The field starts
 * masked, and each button tap switches between masked and plain text and swaps the icon to match.
 */
package com.belrevex.overseas.sdk.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.util.LogUtil;

public class PasswordFragment implements View.OnClickListener{

	private TextView textView;

	/**
	 * False while the text is masked; flipped after each toggle.
	 */
	private boolean isshow = false;
	
	private ImageButton button;

	public View onCreateView(Activity act,View view)
	{
		textView = (TextView)view.findViewById(R.id.hl_et_pwd);
		button = (ImageButton)view.findViewById(R.id.hl_password_show);
		button.setOnClickListener(this);
		textView.setTypeface(Typeface.DEFAULT);
		textView.setTransformationMethod(new PasswordTransformationMethod() );
		return view;
	}

	@Override
	public void onClick(View v) {
		if(!isshow)
		{
			textView.setTransformationMethod(HideReturnsTransformationMethod.getInstance() );
			button.setImageResource(R.drawable.hl_sdk_hide);
		}
		else
		{
			textView.setTransformationMethod(PasswordTransformationMethod.getInstance() );
			button.setImageResource(R.drawable.hl_sdk_seek);
		}
		isshow = !isshow;
	} 
	
	/**
	 * The new helper stays alive through the button's click listener. A res of zero or less leaves
	 * the hint unchanged, and any failure, such as a missing view, is only logged.
	 */
	public static void setHint(Activity act,View view,int res)
	{
		try {
			PasswordFragment p = new PasswordFragment();
			p.onCreateView(act, view);
			if(res>0)
				p.textView.setHint(res);
		} catch (Exception e) {
			LogUtil.e(e);
		} 
	} 

}
