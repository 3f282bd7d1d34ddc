/*
 * Builds the row by inflating its layout into itself and applying the title, icons, text size and
 * colour from attributes. The right icon and the title both switch the inner row layout to a
 * pressed background while touched and back to white on release. Listener fields are read when a
 * click happens, so they can be set at any time after construction. getAccountName and setAccount
 * read and replace the title text.
 */
package com.belrevex.overseas.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.util.ResUtils;

/**
 * Row with a left icon, a title and a right icon. Title clicks, and right-icon clicks when a right
 * drawable is given and no OnRightImgClickListener is set, are reported through OnTextClickListener.
 */
public class HLTextView extends LinearLayout{

	private ImageView leftImgBtn;
	private OnRightImgClickListener imgClickListener;
	private OnTextClickListener textClickListener;
	private TextView mTitleView;
	private View mView;
	
	/**
	 * Skips inflation; the view fields stay null, which only setLeftImg and getViewWidth check
	 * for.
	 */
	public HLTextView(Context context) {
		super(context);
	}

	public HLTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	public HLTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	private void initView(final Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// With attachToRoot true this returns the row itself, so getViewWidth reports this view's
		// width.
		mView = inflater.inflate(ResUtils.getLayoutId("hl_view_textview"), this, true);
		leftImgBtn = (ImageView) mView.findViewById(ResUtils.getViewId("hl_view_textview_left"));
		// Kept only as a local; afterwards it is reached only through the listeners attached
		// below.
		ImageView rightImgBtn = (ImageView) mView.findViewById(ResUtils.getViewId("hl_view_textview_right"));
		mTitleView = (TextView) mView.findViewById(ResUtils.getViewId("hl_view_textview_tv"));
		// Captured by all three touch handlers, which swap its background.
		final LinearLayout parentLayout = (LinearLayout) mView.findViewById(ResUtils.getViewId("hl_view_textview_layout"));
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HLTextView);
		String title = typedArray.getString(R.styleable.HLTextView_titleText);
		Drawable leftDrawable = typedArray.getDrawable(R.styleable.HLTextView_icon_left);
		Drawable rightDrawable = typedArray.getDrawable(R.styleable.HLTextView_icon_right);
		// Read as a plain float defaulting to 14, then passed to setTextSize, which treats it as
		// sp, so 14 gives 14sp.
		float textSize = typedArray.getFloat(R.styleable.HLTextView_titleTextSize, 14f);
		int textColor = typedArray.getColor(R.styleable.HLTextView_titleTextColor, Color.GRAY);
		typedArray.recycle();
		
		if(leftDrawable != null) {
			// Set as the background, not the image source; setLeftImg later sets the source, which
			// draws over it.
			leftImgBtn.setBackground(leftDrawable);
		}
		
		if(rightDrawable != null) {
			rightImgBtn.setBackground(rightDrawable);
			// Attached only when a right drawable is given. It reports through imgClickListener, or
			// textClickListener when none is set, read at click time.
			rightImgBtn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if(imgClickListener != null) {
	            		imgClickListener.onImgClick();
	            	} else if(textClickListener != null) {
	            		textClickListener.onTextClick();
	            	}
	            }
	        });
		}
		// Shows the pressed background on DOWN and restores white on UP or CANCEL. Returning false
		// lets the click listener still fire.
		rightImgBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					parentLayout.setBackground(context.getResources().getDrawable(R.drawable.hl_shape_bg_pressed));
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					parentLayout.setBackground(context.getResources().getDrawable(R.drawable.hl_shape_bg_white));
				}
				return false;
			}
		});
		
		
		mTitleView.setText(title);
		mTitleView.setTextColor(textColor);
		mTitleView.setTextSize(textSize);
		
		// Same press highlight as the right icon, so touching the title also colours the whole
		// row.
		mTitleView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					parentLayout.setBackground(context.getResources().getDrawable(R.drawable.hl_shape_bg_pressed));
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					parentLayout.setBackground(context.getResources().getDrawable(R.drawable.hl_shape_bg_white));
				}
				// Not consuming the event lets the click listener below still run.
				return false;
			}
		});
		
		// A title click reports only to textClickListener, never to imgClickListener.
		mTitleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (textClickListener != null) {
					textClickListener.onTextClick();
				}
			}
		});
	}
	
	/**
	 * Returns whatever the title shows, the attribute title or the last setAccount value.
	 */
	public String getAccountName() {
		return mTitleView.getText().toString();
	}
	
	public void setImgClickListener(OnRightImgClickListener clickListener) {
		imgClickListener = clickListener;
	}
	
	public void setTextClickListener(OnTextClickListener clickListener) {
		textClickListener = clickListener;
	}
	
	public void setAccount(String account) {
		mTitleView.setText(account);
	}
	
	/**
	 * Sets the image source, drawn on top of any icon_left background.
	 */
	public void setLeftImg(int resId) {
		if (leftImgBtn != null) {
			leftImgBtn.setImageResource(resId);
		}
	}
	
	public int getViewWidth() {
		if (mView != null) {
			return mView.getWidth();
		}
		
		// Also 0 when inflated but not yet laid out, since getWidth is 0 until layout.
		return 0;
	}

	public interface OnRightImgClickListener {

		void onImgClick();
	}
	
	public interface OnTextClickListener {
		
		void onTextClick();
	}
}
