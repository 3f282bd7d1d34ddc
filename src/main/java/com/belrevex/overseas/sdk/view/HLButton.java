/*
 * Shows a sign-in style button built from an inflated layout with a background, an icon, a title
 * and a second text. The hl_btn_text attribute sets the title and chooses one of three background
 * images, and hl_btn_icon sets the icon; icon and texts start hidden. setLinkedState switches
 * between a grey linked look with icon and texts shown, and an unlinked look with them hidden that
 * forwards clicks to OnHLButtonClickListener.
 */
package com.belrevex.overseas.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.util.ResUtils;

public class HLButton extends LinearLayout{
	private ImageView leftImgBtn;
	private TextView mTitle,mText;
	private View mView;
	private RelativeLayout mLayoutView;
	private OnHLButtonClickListener btnClickListener;

	/**
	 * Skips inflation, so the inner view fields stay null and only the attribute constructors give
	 * a working button.
	 */
	public HLButton(Context context) {
		super(context);
	}

	public HLButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	public HLButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	private void initView(final Context context, AttributeSet attrs) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// With attachToRoot true the inflater returns this view, so mView is the button itself and
		// lookups search the inflated children.
		mView = inflater.inflate(ResUtils.getLayoutId("hl_view_button"), this, true);
		mLayoutView = (RelativeLayout) mView.findViewById(ResUtils.getViewId("hl_view_button_bg"));
		leftImgBtn = (ImageView) mView.findViewById(ResUtils.getViewId("hl_view_button_iv"));
		mTitle = (TextView) mView.findViewById(ResUtils.getViewId("hl_view_button_title"));
		mText = (TextView) mView.findViewById(ResUtils.getViewId("hl_view_button_text"));
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HLButton);
		// Null when the attribute is absent; TextUtils.equals accepts null and then matches none
		// of the names below.
		final String title = typedArray.getString(R.styleable.HLButton_hl_btn_text);
		final Drawable drawable = typedArray.getDrawable(R.styleable.HLButton_hl_btn_icon);
		typedArray.recycle();
		
		if(drawable != null) {
			leftImgBtn.setBackground(drawable);
		}
		mTitle.setText(title);
		
		// Exact, case-sensitive match; any other title keeps the background from the layout.
		if(TextUtils.equals(title, "Google")) {
			mLayoutView.setBackgroundResource(R.drawable.hl_img_google);
		}else if(TextUtils.equals(title, "Facebook")) {
			mLayoutView.setBackgroundResource(R.drawable.hl_img_facebook);
		}else if(TextUtils.equals(title, "Twitter")){
			mLayoutView.setBackgroundResource(R.drawable.hl_img_twitter);
		}
		
		// Hidden at start; only setLinkedState(true) shows them.
		mTitle.setVisibility(View.GONE);
		mText.setVisibility(View.GONE);
		leftImgBtn.setVisibility(View.GONE);
	}
	
	public OnHLButtonClickListener getBtnClickListener() {
		return btnClickListener;
	}

	public void setBtnClickListener(OnHLButtonClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}

	public void setLinkedState(boolean flag) {
		mTitle.getText().toString();
		if(flag) {
			// Linked look; a click listener attached by an earlier unlinked call is not removed
			// here and keeps firing.
			mLayoutView.setBackgroundResource(R.drawable.hl_shape_bg_grey);
			mTitle.setVisibility(View.VISIBLE);
			mText.setVisibility(View.VISIBLE);
			leftImgBtn.setVisibility(View.VISIBLE);
			
		}else {
			
			mLayoutView.setBackgroundResource(R.drawable.hl_selector_button_switchlogin);
			mTitle.setVisibility(View.GONE);
			mText.setVisibility(View.GONE);
			leftImgBtn.setVisibility(View.GONE);
			
			// Each unlinked call replaces the previous listener; btnClickListener is read at click
			// time, so it may be set after this call.
			mLayoutView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if(btnClickListener != null) {
	          			btnClickListener.onBtnClick();
	            	}
	            }
	        });
		}
	}
	
	public interface OnHLButtonClickListener {

		void onBtnClick();
	}
}
