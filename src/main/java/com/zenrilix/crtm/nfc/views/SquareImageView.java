/*
 * Image view that is always exactly as tall as it is wide, whatever height its layout gives it.
 */
package com.zenrilix.crtm.nfc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The normal measurement runs first, then its width is used for both sides. For example, a
		// measured 300x120 becomes 300x300.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); // Snap to width
	}
}
