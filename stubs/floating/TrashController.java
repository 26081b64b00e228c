// Stand-in for the floating view library's controller (served by no registry here): shows views
// in their own overlay windows, lets the user drag them, and shows a trash icon during a drag;
// dropping a view on the trash icon reports onTrashed.
package floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class TrashController {

    /**
     * Placement of one floating view. shapeRatio, overMargin and moveDirection are kept as
     * given; the stand-in does not act on them.
     */
    public static class Settings {
        public float shapeRatio;
        public int overMargin;
        /** Window x from the screen's left edge, in px. */
        public int initialX;
        /** Window y from the screen's bottom edge, in px. */
        public int initialY;
        public int moveDirection;
    }

    private final Context context;
    private final TrashListener listener;
    private final WindowManager windowManager;
    private final int touchSlop;
    private final List<View> floatingViews = new ArrayList<>();
    private int fixedTrashIcon;
    private int actionTrashIcon;
    /** Stored only, as set by the caller (1 = views shown); the stand-in does not act on it. */
    private int displayMode;
    private ImageView trashView;
    private WindowManager.LayoutParams trashParams;

    public TrashController(Context context, TrashListener listener) {
        this.context = context;
        this.listener = listener;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFixedTrashIcon(int drawableRes) {
        fixedTrashIcon = drawableRes;
    }

    public void setActionTrashIcon(int drawableRes) {
        actionTrashIcon = drawableRes;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /** Adds view in its own overlay window at settings.initialX / initialY (y from the bottom). */
    public void addFloatingView(View view, Settings settings) {
        WindowManager.LayoutParams params = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.x = settings.initialX;
        params.y = settings.initialY;
        view.setOnTouchListener(new DragListener(params));
        windowManager.addView(view, params);
        floatingViews.add(view);
    }

    /** Removes every window this controller added; views no longer attached are skipped. */
    public void removeFloatingViews() {
        for (View view : floatingViews) {
            removeWindow(view);
        }
        floatingViews.clear();
        removeWindow(trashView);
    }

    private void removeWindow(View view) {
        if (view != null && view.getParent() != null) {
            windowManager.removeView(view);
        }
    }

    private WindowManager.LayoutParams overlayParams(int size) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        return new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    }

    private Point screenSize() {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    /** Shows the trash icon window (a 64dp square, 32dp above the bottom centre). */
    private void showTrash() {
        if (trashView == null) {
            trashView = new ImageView(context);
            trashParams = overlayParams(dp(64));
            trashParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            trashParams.y = dp(32);
        }
        trashView.setImageResource(fixedTrashIcon);
        if (trashView.getParent() == null) {
            windowManager.addView(trashView, trashParams);
        }
    }

    /** True when the centre of the view's window lies inside the trash icon's window. */
    private boolean isOverTrash(View view, WindowManager.LayoutParams params) {
        Point screen = screenSize();
        int centreX = params.x + view.getWidth() / 2;
        int centreYFromBottom = params.y + view.getHeight() / 2;
        int trashLeft = (screen.x - trashParams.width) / 2;
        return centreX >= trashLeft && centreX <= trashLeft + trashParams.width
                && centreYFromBottom >= trashParams.y
                && centreYFromBottom <= trashParams.y + trashParams.height;
    }

    /**
     * Consumes every touch of the floating view. Movement past the touch slop makes the touch a
     * drag; an ACTION_UP that ends a touch without a drag calls performClick once.
     */
    private class DragListener implements View.OnTouchListener {
        private final WindowManager.LayoutParams params;
        private float downRawX;
        private float downRawY;
        private int downX;
        private int downY;
        private boolean dragging;
        private boolean overTrash;

        DragListener(WindowManager.LayoutParams params) {
            this.params = params;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = params.x;
                    downY = params.y;
                    dragging = false;
                    overTrash = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                        showTrash();
                    }
                    if (dragging) {
                        moveTo(view, downX + (int) dx, downY - (int) dy);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        removeWindow(trashView);
                        if (event.getActionMasked() == MotionEvent.ACTION_UP && overTrash) {
                            listener.onTrashed();
                        } else {
                            listener.onPositionChanged(false, params.x, params.y);
                        }
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        view.performClick();
                    }
                    dragging = false;
                    break;
                default:
                    break;
            }
            return true;
        }

        /** Moves the window, kept inside the screen, and updates the trash icon. */
        private void moveTo(View view, int x, int y) {
            Point screen = screenSize();
            params.x = Math.max(0, Math.min(x, screen.x - view.getWidth()));
            params.y = Math.max(0, Math.min(y, screen.y - view.getHeight()));
            if (view.getParent() != null) {
                windowManager.updateViewLayout(view, params);
            }
            boolean over = isOverTrash(view, params);
            if (over != overTrash) {
                overTrash = over;
                trashView.setImageResource(over ? actionTrashIcon : fixedTrashIcon);
            }
            listener.onPositionChanged(true, params.x, params.y);
        }
    }
}
