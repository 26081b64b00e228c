/*
 * Shows a lock button floating over other content, with its icon, opacity and size read from
 * stored preferences, and hands it to a TrashController that places it and reports drags and drops
 * back through TrashListener. The `visible` flag gates the other public methods: show() builds the
 * view only once, while hide(), resizeButton(), updateIcon() and updateAlpha() do nothing until
 * show() has run, because lockButton and trashController are only assigned there. The position is
 * saved when onPositionChanged reports moving as false and again on each tap, and the next show()
 * starts from it. Taps and trash drops are passed on to the FloatingLockListener.
 */
package com.garlatix.playlock;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.playlock.PlayLockHelpers;
import app.playlock.PlayLockPrefs;

import floating.TrashController;
import floating.TrashListener;

public class FloatingLockController implements View.OnClickListener, TrashListener {
    /**
     * Callbacks to the owner: onHideRequested when the button is dropped on the trash,
     * onLockTapped when it is tapped.
     */
    public interface FloatingLockListener {
        void onHideRequested();
        void onLockTapped();
    }
    private Context context;
    /**
     * Set true only at the end of show() and false in hide(); until the first show(), lockButton
     * and trashController are null.
     */
    boolean visible;
    TrashController trashController;
    ImageView lockButton;
    FloatingLockListener listener;

    public FloatingLockController(Context context, FloatingLockListener listener) {
        this.context = context;
        this.listener = listener;
    }


    @Override
    public void onTrashed() {
        // The view is not removed here; removal is left to the listener, for example through
        // hide().
        listener.onHideRequested();
    }

    @Override
    public void onPositionChanged(boolean moving, int x, int y) {
        // Only the resting position is stored, so preferences are not written on every move event
        // during a drag.
        if (!moving) {
            PlayLockPrefs.setFloatingLockPositionX(context, x);
            PlayLockPrefs.setFloatingLockPositionY(context, y);
        }
    }

    public void hide() {
        if (visible) {
            trashController.removeFloatingViews();
            visible = false;
        }
    }
    public void resizeButton() {

        if (visible) {
            ViewGroup.LayoutParams params = lockButton.getLayoutParams();

            // The stored size is in dp and is converted once for both sides, so the button stays
            // square.
            float buttonSize=PlayLockPrefs.getFloatingLockSize(context);
            params.height = PlayLockHelpers.dpToPx(buttonSize,context);
            params.width = PlayLockHelpers.dpToPx(buttonSize,context);
            lockButton.setLayoutParams(params);
        }

    }
    public void updateIcon() {

        if (visible) {
            int type=PlayLockPrefs.getTypeOfIconForFloatingLock(context);
            // Any type other than 1 or 2 leaves the current drawable unchanged.
            if(type==1)
                lockButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.lock_button));
            else if(type==2)
                lockButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.lock_button_pl));

        }

    }
    public void updateAlpha() {

        if (visible) {
            float buttonAlpha=PlayLockPrefs.getOpacityOfFloatingLockIcon(context);
            // The stored opacity is a percentage; float division maps 75 to the 0.75 that setAlpha
            // expects.
            buttonAlpha= buttonAlpha/100;
            lockButton.setAlpha(buttonAlpha);
        }

    }
    public void show() {
        if (visible) {
            return;
        }

        View view = View.inflate(context, R.layout.floating_lock, null);
        view.setOnClickListener(this);
        lockButton=view.findViewById(R.id.floating_lock_button);
        // Same icon choice as updateIcon(), since that method does nothing before visible is set.
        int type=PlayLockPrefs.getTypeOfIconForFloatingLock(context);
        if(type==1)
            lockButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.lock_button));
        else if(type==2)
            lockButton.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.lock_button_pl));
        float buttonAlpha=PlayLockPrefs.getOpacityOfFloatingLockIcon(context);
        buttonAlpha=buttonAlpha/100;
        lockButton.setAlpha(buttonAlpha);
        float buttonSize=PlayLockPrefs.getFloatingLockSize(context);
        ViewGroup.LayoutParams params = lockButton.getLayoutParams();

        params.height = PlayLockHelpers.dpToPx(buttonSize,context);
        // The width goes onto the same LayoutParams object that was just changed; because the
        // params are changed in place rather than passed to setLayoutParams, requestLayout() is
        // needed to apply them.
        lockButton.getLayoutParams().width = PlayLockHelpers.dpToPx(buttonSize,context);
        lockButton.requestLayout();

        // A fresh TrashController is built on every show() that follows a hide(), with this class
        // as its listener.
        trashController = new TrashController(context, this);
        trashController.setFixedTrashIcon(R.drawable.ic_trash_fixed);
        trashController.setActionTrashIcon(R.drawable.ic_trash_action);
        trashController.setDisplayMode(1);

        TrashController.Settings settings = new TrashController.Settings();

        settings.shapeRatio = 1.0f;

        // 16dp margin
        settings.overMargin = (int) (16 * context.getResources().getDisplayMetrics().density);


        // Last location
        int lastFloatingLockPositionX = PlayLockPrefs.getFloatingLockPositionX(context);
        int lastFloatingLockPositionY = PlayLockPrefs.getFloatingLockPositionY(context);

        // Fall back to default coordinates when no position was saved
        settings.initialX = lastFloatingLockPositionX > 0 ? lastFloatingLockPositionX : PlayLockHelpers.dpToPx(25, context);
        // Each axis is checked on its own, and a saved value of 0 or below counts as unsaved, so a
        // button stored exactly at an edge reopens at the default 25 dp or 450 dp on that axis.
        settings.initialY = lastFloatingLockPositionY > 0 ? lastFloatingLockPositionY : PlayLockHelpers.dpToPx(450, context);

        settings.moveDirection = 3;

        trashController.addFloatingView(view, settings);
        // Set only after the view was added, so if addFloatingView throws, show() can still be
        // called again.
        visible = true;
    }

    @Override
    public void onClick(View v) {
        // Turns the button's on-screen top-left into an x from the left edge and a y from the
        // bottom of the display: with a 1920 px tall screen, a view at y 1700 that is 100 px tall
        // gives 1920 - 1800 = 120.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;

        y = screenHeight - (y + v.getHeight());
        // Sanity check if it's reported off screen.
        if (y <= 0) {
            y = 0;
        }

        if (x <= 0) {
            x = 0;
        }
        // The position is saved before the listener runs, so a listener that hides the button
        // leaves this position for the next show().
        PlayLockPrefs.setFloatingLockPositionX(context, x);
        PlayLockPrefs.setFloatingLockPositionY(context, y);

        // Notify the listener that the button was pressed
        listener.onLockTapped();
    }
}
