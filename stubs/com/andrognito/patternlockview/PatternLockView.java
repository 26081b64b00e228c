// Stand-in for the pattern lock view library (served by no registry here): a 3 by 3 grid of
// dots that the user joins by touch; listeners hear the drawing start, grow and end.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Always a fixed 3 by 3 grid, and the AttributeSet goes only to View. The library reads dot count,
 * sizes and colours from its attributes, so layouts that set them get fixed defaults here.
 */
public class PatternLockView extends View {

    /** One grid dot; its id is row * 3 + column (0 to 8). */
    public static class Dot {
        private final int row;
        private final int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public int getId() {
            return row * 3 + column;
        }
    }

    /** Modes for setViewMode: WRONG draws the path red, the others in blue. */
    public static class PatternViewMode {
        public static final int CORRECT = 0;
        public static final int AUTO_DRAW = 1;
        public static final int WRONG = 2;
    }

    private final Dot[] dots = new Dot[9];
    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewMode = PatternViewMode.CORRECT;
    private boolean tactileFeedbackEnabled;
    /** True from the first dot hit in a touch until the finger lifts. */
    private boolean drawing;
    private float cellWidth;
    private float cellHeight;
    private float fingerX;
    private float fingerY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 9; i++) {
            dots[i] = new Dot(i / 3, i % 3);
        }
        dotPaint.setColor(Color.GRAY);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void removePatternLockListener(PatternLockViewListener listener) {
        listeners.remove(listener);
    }

    /** Clears the drawing, resets the mode to CORRECT and calls onCleared on the listeners. */
    public void clearPattern() {
        resetDrawing();
        for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
            listener.onCleared();
        }
    }

    public void setViewMode(int mode) {
        viewMode = mode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    private void resetDrawing() {
        pattern.clear();
        drawing = false;
        viewMode = PatternViewMode.CORRECT;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        cellWidth = w / 3f;
        cellHeight = h / 3f;
        pathPaint.setStrokeWidth(Math.min(cellWidth, cellHeight) / 20);
    }

    private float centreX(Dot dot) {
        return (dot.getColumn() + 0.5f) * cellWidth;
    }

    private float centreY(Dot dot) {
        return (dot.getRow() + 0.5f) * cellHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drawing = false;
                hitDotAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    hitDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                hitDotAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean complete = drawing && event.getActionMasked() == MotionEvent.ACTION_UP;
                drawing = false;
                if (complete) {
                    List<Dot> copy = new ArrayList<>(pattern);
                    for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                        listener.onComplete(copy);
                    }
                }
                break;
            default:
                break;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        invalidate();
        return true;
    }

    /**
     * Adds the unused dot within a third of a cell of (x, y), if any. The first hit of a touch
     * clears the old drawing and calls onStarted before onProgress.
     */
    private void hitDotAt(float x, float y) {
        // Only the dot under the finger is added. The library also adds an unused dot lying
        // straight between the previous hit and this one, so a move from 0 to 2 gives [0, 2] here
        // and [0, 1, 2] there.
        float radius = Math.min(cellWidth, cellHeight) / 3;
        for (Dot dot : dots) {
            if (Math.hypot(x - centreX(dot), y - centreY(dot)) > radius) {
                continue;
            }
            if (!drawing) {
                resetDrawing();
                drawing = true;
                for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                    listener.onStarted();
                }
            }
            if (pattern.contains(dot)) {
                return;
            }
            pattern.add(dot);
            if (tactileFeedbackEnabled) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            List<Dot> copy = new ArrayList<>(pattern);
            for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                listener.onProgress(copy);
            }
            return;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dotRadius = Math.min(cellWidth, cellHeight) / 10;
        for (Dot dot : dots) {
            canvas.drawCircle(centreX(dot), centreY(dot), dotRadius, dotPaint);
        }
        pathPaint.setColor(viewMode == PatternViewMode.WRONG ? Color.RED : Color.rgb(33, 150, 243));
        for (int i = 1; i < pattern.size(); i++) {
            Dot from = pattern.get(i - 1);
            Dot to = pattern.get(i);
            canvas.drawLine(centreX(from), centreY(from), centreX(to), centreY(to), pathPaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centreX(last), centreY(last), fingerX, fingerY, pathPaint);
        }
    }
}
