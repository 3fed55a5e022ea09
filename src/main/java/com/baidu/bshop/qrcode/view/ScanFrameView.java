package com.baidu.bshop.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The square the code is held in: its border, and while scanning a line that runs down it over
 * and over.
 */
public class ScanFrameView extends View {

    /** Milliseconds between two steps of the line, and the steps in one run down the frame. */
    private static final int FRAME_DELAY = 20;
    private static final int STEPS = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mScanning;
    private int mStep;

    public ScanFrameView(Context context) {
        super(context);
    }

    public ScanFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startScan() {
        mScanning = true;
        invalidate();
    }

    public void stopScan() {
        mScanning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        canvas.drawRect(2, 2, width - 2, height - 2, mPaint);
        if (mScanning) {
            float y = height * mStep / (float) STEPS;
            canvas.drawLine(0, y, width, y, mPaint);
            mStep = (mStep + 1) % STEPS;
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
