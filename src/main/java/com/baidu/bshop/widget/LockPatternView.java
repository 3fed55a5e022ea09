/*
 * Tracks a pattern drawn on a 3x3 grid. Touch events find the untaken dot under the finger
 * (hitCell), add it to mPattern, mark it in mDrawn, and report the start, each added dot, the
 * finished pattern or a cancel to the OnPatternListener. mPattern and mDrawn always change
 * together, and resetPattern clears both. onDraw paints the rings, the lines between taken dots in
 * their order and, while a stroke is in progress, a line from the last dot to the finger, coloured
 * by DisplayMode.
 */
package com.baidu.bshop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws a pattern by joining dots with one stroke. Each dot
 * is taken once, when the finger comes near it; lifting the finger ends the pattern.
 */
public class LockPatternView extends View {

    /**
     * Correct and Animate show the pattern in blue (Animate is a pattern set by code), Wrong in red.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    /**
     * The lists handed to onPatternCellAdded and onPatternDetected are copies, so a listener may
     * keep them while the stroke goes on.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * One dot; there is one instance per dot, so patterns compare with equals.
     */
    public static final class Cell {
        /**
         * Filled once by the static block, and of returns these shared instances; a row or column
         * outside 0..2 throws ArrayIndexOutOfBoundsException.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }
    }

    private static final int COLOR_DOT = Color.GRAY;
    private static final int COLOR_CORRECT = Color.rgb(0x33, 0x99, 0xff);
    private static final int COLOR_WRONG = Color.RED;

    /**
     * Dots in drawing order; mDrawn holds the same dots by grid position, so hitCell can skip
     * taken dots without searching this list.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>();
    private final boolean[][] mDrawn = new boolean[3][3];
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private OnPatternListener mListener;
    private boolean mInputEnabled = true;
    /**
     * True from the first taken dot until the finger lifts; only while it is true does onDraw draw
     * the line to mTouchX and mTouchY.
     */
    private boolean mInProgress;
    private float mTouchX;
    private float mTouchY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        super(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        mDisplayMode = mode;
        invalidate();
    }

    /**
     * Shows the given pattern, as LockSetupActivity does with the first pattern on its small view.
     */
    public void setPattern(DisplayMode mode, List<Cell> pattern) {
        resetPattern();
        // The dots are marked in mDrawn as well, so they draw filled; the listener hears nothing
        // of a pattern set this way.
        for (Cell cell : pattern) {
            mPattern.add(cell);
            mDrawn[cell.row][cell.column] = true;
        }
        setDisplayMode(mode);
    }

    public void clearPattern() {
        resetPattern();
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    public void enableInput() {
        mInputEnabled = true;
    }

    public void disableInput() {
        mInputEnabled = false;
    }

    /**
     * The pattern as the numbers of its dots in drawing order, counted row by row from 0 at the
     * top left: an L down the left side and along the bottom is "03678". This is the stored key.
     */
    public static String patternToString(Context context, List<Cell> pattern) {
        // One digit per dot, row * 3 + column: cells (0,0), (1,0), (2,0), (2,1), (2,2) give 0, 3,
        // 6, 7, 8, which is "03678".
        StringBuilder key = new StringBuilder();
        for (Cell cell : pattern) {
            key.append(cell.row * 3 + cell.column);
        }
        return key.toString();
    }

    private void resetPattern() {
        mPattern.clear();
        for (boolean[] row : mDrawn) {
            Arrays.fill(row, false);
        }
        mInProgress = false;
    }

    /**
     * One grid square's side is the shorter padded side divided by 3, so the grid stays square and
     * sits at the top left of the padded area. For example, 300x360 with no padding gives 100.
     */
    private float cellSize() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellSize() * (row + 0.5f);
    }

    /**
     * The dot not yet taken whose circle holds (x, y), or null.
     */
    private Cell hitCell(float x, float y) {
        // A dot counts as hit within 0.35 of a square's side from its center, a little wider than
        // the drawn ring at 0.3; that is 35 px for a 100 px square. Squared distances are
        // compared, so no square root is needed.
        float radius = cellSize() * 0.35f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (!mDrawn[row][column] && dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    /**
     * The return value tells moveTo whether a dot was taken, and moveTo uses that to start a
     * stroke.
     */
    private boolean addCellAt(float x, float y) {
        Cell cell = hitCell(x, y);
        if (cell == null) {
            return false;
        }
        mPattern.add(cell);
        mDrawn[cell.row][cell.column] = true;
        if (mListener != null) {
            mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so no pattern is built while input is off or the
        // view is disabled.
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        // Kept so that onDraw can draw the line from the last dot to the finger.
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts a fresh pattern and drops any Wrong colouring left from
                // the last attempt.
                resetPattern();
                mDisplayMode = DisplayMode.Correct;
                if (hitCell(mTouchX, mTouchY) != null) {
                    mInProgress = true;
                    if (mListener != null) {
                        mListener.onPatternStart();
                    }
                    addCellAt(mTouchX, mTouchY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The historical points batched into this move are walked as well, so a fast swipe
                // still takes a dot it crossed between two reported positions.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_UP:
                // A touch that never reached a dot reports nothing. Otherwise the pattern stays on
                // screen, without the finger line, until clearPattern or the next touch.
                if (!mPattern.isEmpty()) {
                    mInProgress = false;
                    if (mListener != null) {
                        mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                    }
                }
                break;
            // Unlike UP, a cancel drops the pattern and tells the listener it was cleared.
            case MotionEvent.ACTION_CANCEL:
                resetPattern();
                if (mListener != null) {
                    mListener.onPatternCleared();
                }
                break;
        }
        // Each handled event redraws, because the finger line moves even when no dot is added.
        invalidate();
        return true;
    }

    private void moveTo(float x, float y) {
        // a stroke that began between dots starts at the first dot it reaches
        if (addCellAt(x, y) && !mInProgress) {
            mInProgress = true;
            if (mListener != null) {
                mListener.onPatternStart();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        // One colour serves for taken rings, their centers and the lines: red for Wrong, blue for
        // both Correct and Animate.
        int color = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        // The stroke is at least 2 px, or else a twentieth of a square: 5 px for a 100 px square.
        mPaint.setStrokeWidth(Math.max(2, size / 20));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(mDrawn[row][column] ? color : COLOR_DOT);
                canvas.drawCircle(centerX(column), centerY(row), size * 0.3f, mPaint);
                if (mDrawn[row][column]) {
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX(column), centerY(row), size * 0.1f, mPaint);
                }
            }
        }
        mPaint.setColor(color);
        // Starting at 1 joins each dot to the one before it, so a one-dot pattern draws no line.
        for (int i = 1; i < mPattern.size(); i++) {
            Cell from = mPattern.get(i - 1);
            Cell to = mPattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), mPaint);
        }
        if (mInProgress && !mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), mTouchX, mTouchY, mPaint);
        }
    }
}
