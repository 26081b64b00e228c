/*
 * Reports inactivity by pairing a RepeatingTimer with a small overlay window, where each touch the
 * overlay sees restarts the timer and a tick calls the InactivityListener. start() adds the
 * overlay and starts the timer, and stop() stops the timer and removes the overlay. A non-null
 * overlayView marks the running state, so repeated start() or stop() calls do nothing. With no
 * listener set, ticks are ignored.
 */
package com.garlatix.playlock;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.huawei.agconnect.crash.AGConnectCrash;

import app.playlock.RepeatingTimer;

public class InactivityMonitor implements RepeatingTimer.TickListener  {
    public interface InactivityListener {
        void onInactive();
    }
    private RepeatingTimer timer;
    private WindowManager windowManager;
    private View overlayView;
    private InactivityListener listener;
    Context context;

    public InactivityMonitor(Context context, int timeout) {
        this.context = context;
        // The timeout goes straight to the timer as its interval.
        timer = new RepeatingTimer(timeout);
        timer.setListener(this);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onTick(RepeatingTimer timer) {
        if (listener != null) {
            listener.onInactive();
        }
    }

    public void setTimeout(int timeout) {
        // Only the interval field is changed; the timer is not restarted here.
        timer.intervalMillis = timeout;
    }
    public void setListener(InactivityListener listener) {
        this.listener = listener;
    }
    public void start() {
        // overlayView doubles as the running flag, so a second start() adds no second window and
        // does not restart the timer.
        if (overlayView == null) {
            addOverlay(context);
            timer.start();
        }
    }
    public void stop() {
        if (overlayView != null) {
            timer.stop();
            // If removeView throws, the error is logged to AGConnect crash reporting and rethrown,
            // and overlayView stays set.
            try {
                windowManager.removeView(overlayView);
            } catch (Exception e) {
                AGConnectCrash.getInstance().log("InactivityMonitor_stop");
                AGConnectCrash.getInstance().recordFatalException(e);
                throw e;
            }
            overlayView = null;
        }
    }
    private void addOverlay(Context context) {
        // Overlay window that watches touches; TYPE_APPLICATION_OVERLAY from Oreo on,
        // TYPE_SYSTEM_ALERT before

        final int windowType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType =  WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // FLAG_NOT_FOCUSABLE leaves key input to other windows, FLAG_NOT_TOUCH_MODAL lets touches
        // outside the overlay reach the windows behind it, and FLAG_WATCH_OUTSIDE_TOUCH still
        // sends those touches to the overlay as ACTION_OUTSIDE events.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // ------------------- add overlay -------------------
        overlayView = inflater.inflate(R.layout.one_pixel_layout, null);

        overlayView.setClickable(true);

        // Returning false declines drag events for this view.
        overlayView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });
        overlayView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Any touch counts as activity
                        timer.restart();
                        // The event is not consumed, so the overlay only observes touches.
                        return false;
                    }
                }
        );

        // overlayView is assigned before addView, so if adding fails the exception is logged and
        // rethrown while the field stays set, and a later start() adds nothing and starts no
        // timer.
        try {
            windowManager.addView(overlayView, params);
        } catch (Exception e) {
            AGConnectCrash.getInstance().log("InactivityMonitor_addInteractionDetector");
            AGConnectCrash.getInstance().recordFatalException(e);
            throw e;
        }
    }
}
