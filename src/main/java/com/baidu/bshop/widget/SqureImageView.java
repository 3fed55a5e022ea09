/*
 * Image view that always measures as a square whose side is the size carried by the width spec.
 */
package com.baidu.bshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SqureImageView extends ImageView {

	public SqureImageView(Context context) {
		super(context);
	}

	public SqureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SqureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec, both spec modes and the image's own size are all ignored.
		int size = MeasureSpec.getSize(widthMeasureSpec);

		this.setMeasuredDimension(size, size);
	}

}
