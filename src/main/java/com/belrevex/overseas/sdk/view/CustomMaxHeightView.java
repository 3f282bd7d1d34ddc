/*
 * Caps a FrameLayout's measured height while letting smaller content size itself. The cap comes
 * from two attributes: mhv_HeightRatio, a fraction of the default display height, and
 * mhv_HeightDimen, a size in pixels, where zero or less means unset. init() turns them into
 * mMaxHeight and runs on every measure and after each setter, so the cap tracks the current
 * display height.
 */
package com.belrevex.overseas.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.belrevex.overseas.sdk.R;

/**
 * <p>
 * 自定义最大高度的view，不足最大高度时自适应
 * </p>
 */
public class CustomMaxHeightView extends FrameLayout {

	private float mMaxRatio = DEFAULT_MAX_RATIO;
	private float mMaxDimen = DEFAULT_MAX_DIMEN;
	/**
	 * Derived value; init() assigns it in every branch, so it is only a result of the two limits.
	 */
	private float mMaxHeight = 0; // 有效高度

	private static final float DEFAULT_MAX_DIMEN = 0;
	private static final float DEFAULT_MAX_RATIO = 0;
	/**
	 * Used when neither limit is set; with a 2000px display the cap is 1200px.
	 */
	private static final float DEFAULT_MAX_RATIO_WITHOUT_ARGU = 0.6f;

	/**
	 * Reads no attributes, so both limits stay 0 and the cap falls back to the 0.6 ratio.
	 */
	public CustomMaxHeightView(Context context) {
		super(context);
	}

	public CustomMaxHeightView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.initAttrs(context, attrs);
	}

	public CustomMaxHeightView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		this.initAttrs(context, attrs);
	}

	/**
	 * Only attributes actually present are read; absent ones keep their 0 default, meaning unset.
	 */
	private void initAttrs(final Context context, final AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MaxHeightView);

		int count = a.getIndexCount();
		for (int i = 0; i < count; i++) {
			int attr = a.getIndex(i);
			if (attr == R.styleable.MaxHeightView_mhv_HeightRatio) {
				mMaxRatio = a.getFloat(attr, DEFAULT_MAX_RATIO);
			} else if (attr == R.styleable.MaxHeightView_mhv_HeightDimen) {
				mMaxDimen = a.getDimension(attr, DEFAULT_MAX_DIMEN);
			}
		}

		a.recycle();
	}

	
	private void init() {

		if (mMaxDimen <= 0 && mMaxRatio <= 0) {
			// 默认使用屏幕的高度的0.6作为最大值
			mMaxHeight = getScreenHeight(getContext())
					* DEFAULT_MAX_RATIO_WITHOUT_ARGU;
		} else if (mMaxDimen > 0 || mMaxRatio > 0) {

			if (mMaxDimen <= 0 && mMaxRatio > 0) {
				mMaxHeight = mMaxRatio * getScreenHeight(getContext());
				return;
			}

			if (mMaxDimen > 0 && mMaxRatio <= 0) {
				mMaxHeight = mMaxDimen;
				return;
			}

			// Both limits set: the smaller wins. With dimen 800, ratio 0.5 and a 2000px display,
			// min(800, 1000) gives 800.
			mMaxHeight = Math.min(mMaxDimen, mMaxRatio
					* getScreenHeight(getContext()));
		}
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		init();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// 各种模式下，高度都不超过最大高度
		if (heightMode == MeasureSpec.EXACTLY) {
			// Every mode clamps the same way and the original mode is kept, so EXACTLY stays exact
			// at the capped size and AT_MOST lets children grow only up to the cap.
			heightSize = heightSize <= mMaxHeight ? heightSize
					: (int) mMaxHeight;
		}
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			heightSize = heightSize <= mMaxHeight ? heightSize
					: (int) mMaxHeight;
		}
		if (heightMode == MeasureSpec.AT_MOST) {
			heightSize = heightSize <= mMaxHeight ? heightSize
					: (int) mMaxHeight;
		}

		heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize,
				heightMode);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 获取屏幕高度
	 */
	private int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Height of the default display in pixels.
		return wm.getDefaultDisplay().getHeight();
	}

	public void setmMaxRatio(final float mMaxRatio) {
		this.mMaxRatio = mMaxRatio;
		
		init();
	}

	public void setmMaxDimen(final float mMaxDimen) {
		this.mMaxDimen = mMaxDimen;
		
		init();
	}
	
	public void setmMaxHeight(final float mMaxHeight) {
		this.mMaxHeight = mMaxHeight;
		
		init();
	}

}
