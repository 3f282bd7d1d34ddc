/*
 * Draws a rounded badge pill with centred text at the top-right corner of a target view, painting
 * both itself in onDraw and leaving the TextView's own text empty. Given a target, the constructor
 * lifts the target out of its parent ViewGroup, puts target and badge together in a new
 * FrameLayout at the target's old index with the target's layout params, and starts the badge
 * GONE. Without a target the badge is visible but draws nothing. setVisibilityParent shows or
 * hides that whole wrapper.
 */
package com.belrevex.overseas.sdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

public class BadgeView extends AppCompatTextView {

	private static final int DEFAULT_MARGIN_DIP = 2;
	private static final int DEFAULT_BADGE_COLOR = Color.RED;
	private static final int DEFAULT_TEXT_COLOR = Color.WHITE;

	private FrameLayout container;
	private View target;
	private int badgeMargin;
	private int badgeColor;
	/**
	 * Reused on every draw; colour, text size and alignment are set again each time, so nothing
	 * depends on earlier draws.
	 */
	Paint paint = new Paint();

	/**
	 * Base unit in pixels (3dip): the pill is two units tall and its width is counted in these
	 * units.
	 */
	private int redCircleSize;
	private String drawText;

	public BadgeView(Context context) {
		this(context, null, android.R.attr.textViewStyle);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, null);
	}

	public BadgeView(Context context, View target) {
		this(context, null, android.R.attr.textViewStyle, target);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle, View target) {
		super(context, attrs, defStyle);
		init(target);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// 文字由 onDraw 自行绘制，TextView 本身不显示内容
		drawText = text == null ? "" : text.toString();
		// The TextView is handed an empty string so only the badge drawn in onDraw shows the text.
		super.setText("", type);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		drawRedCircle(canvas);
	}
	
	private void drawRedCircle(Canvas canvas) {
		
		if(target == null) {
			return;
		}
		
		paint.setAntiAlias(true);
		paint.setColor(badgeColor);
		
		// 左右两边padding
		int width = drawText.length() == 0 ? 2 : drawText.length()+1;
		int redHBlankSize = redCircleSize * width;
		// 总左右边界
		int originLeft = target.getWidth()- redHBlankSize;
		// With target width 100, unit 6, margin 4 and text "12": originLeft is 82, so the rect
		// runs from 78 to 96 across and from 4 to 16 down.
		int realLeft = originLeft - badgeMargin;
		int realTop = badgeMargin;
		int realRight = target.getWidth()-badgeMargin;
		int realBottom = badgeMargin + (redCircleSize*2);
		
		RectF rectF = new RectF(realLeft, realTop, realRight, realBottom);
		
		// A corner radius of one unit on a two-unit height makes both ends fully round.
		canvas.drawRoundRect(rectF, redCircleSize, redCircleSize, paint);
		
		paint.setColor(DEFAULT_TEXT_COLOR);
		paint.setTextSize(redCircleSize*3/2);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// Subtracting the font's top and bottom from the rect's edges and halving centres the
		// glyphs vertically in the pill.
		int baseline = (int) ((rectF.bottom + rectF.top - fontMetrics.bottom - fontMetrics.top)/2);
		// The x is the pill's centre measured back from this view's own width, matching the rect
		// only while this view is as wide as the target.
		canvas.drawText(drawText, getWidth()-rectF.width()/2f- badgeMargin+0, baseline-0, paint);
		
	}

	private void init(View target) {

		this.target = target;
		this.badgeMargin = dipToPixels(DEFAULT_MARGIN_DIP);
		this.badgeColor = DEFAULT_BADGE_COLOR;
		this.redCircleSize = dipToPixels(3);

		// A badge placed over a target starts hidden; callers must make it VISIBLE to show it.
		if (target != null) {
			applyTo(target);
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing when there is no wrapper, that is with no target or a target without a
	 * ViewGroup parent.
	 */
	public void setVisibilityParent(int visibility) {
		if (container != null) {
			container.setVisibility(visibility);
		}
	}
	
	private void applyTo(View target) {

		// Read before removal so the wrapper can take over exactly the slot and sizing the target
		// had.
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		ViewParent parent = target.getParent();

		if (parent != null && parent instanceof ViewGroup) {

			// saved parent and container
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(target);

			// The target must leave its old parent before it can be added to the wrapper.
			group.removeView(target);

			FrameLayout container = new FrameLayout(getContext());
			this.container = container;
			container.addView(target);
			// Added after the target so the badge draws on top of it.
			container.addView(this);

			group.addView(container, index, lp);
			group.invalidate();
		}
	}

	public void setBadgeBackgroundColor(int color) {
		// Used on the next draw; nothing here forces a redraw.
		this.badgeColor = color;
	}

	private int dipToPixels(int dip) {
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
		// The pixel value is truncated toward zero.
		return (int) px;
	}
}
