/*
 * Plays a looping Lottie guide animation and fades its title, content and warning texts in and out
 * in step with how far the animation has run. initViews must run first, since it binds the child
 * views and sets up the animation that the other methods use. start posts progressPoller, which
 * checks the progress every 250 ms and picks the text for the current band; stop cancels both the
 * animation and the poller. btnNextMode and packageOfNextButton only decide the label that the
 * poller gives nextButton near the end of each loop.
 */
package com.garlatix.playlock.animationview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.garlatix.playlock.R;

import app.playlock.PlayLockHelpers;

public class GuideLayout extends RelativeLayout {

    /**
     * When true, the poller relabels nextButton on every tick from 85% up to 98%.
     */
    private boolean btnNextMode;
    /**
     * Compared against the helper package names; null or no match gives the YouTube label.
     */
    private String packageOfNextButton;

    private TextView contentView;

    private TextView warningView;

    private TextView titleView;

    private LottieAnimationView animationView;

    private Button nextButton;

    public GuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing if warningView is null; otherwise fades it in over 100 ms and sets the text at
     * once, so the new text appears during the fade.
     */
    private void showWarning(int textID) {
        if (warningView != null) {
            final ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(warningView, "alpha", 0f, 1f);
            alphaAnimation.setDuration(100);
            alphaAnimation.start();
            warningView.setText(textID);
        }
    }

    /**
     * Text is set immediately, so it shows while the alpha climbs from 0 to 1 over 100 ms.
     */
    void showTitle(int textId) {
        final ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(titleView, "alpha", 0f, 1f);
        alphaAnimation.setDuration(100);
        alphaAnimation.start();
        titleView.setText(textId);
    }

    /**
     * Same as showTitle but with a faster 60 ms fade.
     */
    void showContent(int textId) {
        final ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f);
        alphaAnimation.setDuration(60);
        alphaAnimation.start();
        contentView.setText(textId);
    }

    /**
     * Progress is reset to 0 after playback starts, so each start runs from the beginning;
     * removing pending callbacks before posting keeps a single poller chain, since every run
     * reposts itself.
     */
    void playGuide() {
        animationView.playAnimation();
        animationView.setProgress(0.0f);
        removeCallbacks(progressPoller);
        post(progressPoller);
    }

    void stopGuide() {
        animationView.cancelAnimation();
        removeCallbacks(progressPoller);
    }

    /**
     * Only the alpha changes; the text stays and is replaced the next time the title is shown.
     */
    void hideTitle() {
        final ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(titleView, "alpha", 1f, 0f);
        alphaAnimation.setDuration(100);
        alphaAnimation.start();
    }

    void hideContent() {
        final ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f);
        alphaAnimation.setDuration(60);
        alphaAnimation.start();
    }

    /**
     * Bands are checked from the highest down, so only one branch runs per tick. For example,
     * progress 0.6 becomes 60, falls in the 58 band, and fades in the unlock title if its alpha is
     * 0. The exact 0 and 1 checks keep a fade from restarting, and a view caught mid-fade is left
     * until a later tick. Below 1% nothing changes.
     */
    Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            final float progress = animationView.getProgress() * 100;
            // Title and content fade out before the loop restarts; warningView is neither faded
            // here nor reset by the listener, so once shown it stays visible.
            if (progress >= 98) {                // hide all
                if (titleView.getAlpha() == 1) {
                    hideTitle();
                }
                if (contentView.getAlpha() == 1) {
                    hideContent();
                }
            } else if (progress >= 85) { // show unlocked text
                if (contentView.getAlpha() == 0) {
                    showContent(R.string.guide_content_unlocked);
                }
                if (btnNextMode) {
                    if (packageOfNextButton != null) {
                        if (packageOfNextButton.equals(PlayLockHelpers.getNianticLabsPackage())) {
                            nextButton.setText(R.string.guide_button_pogo_try_it_now);
                        } else if (packageOfNextButton.equals(PlayLockHelpers.getRagnarokPackage())) {
                            nextButton.setText(R.string.guide_button_ragnok_try_it_now);
                        } else if (packageOfNextButton.equals(PlayLockHelpers.getHpwuPackage())) {
                            nextButton.setText(R.string.guide_button_unitedwizzardz_try_it_now);
                        } else if (packageOfNextButton.equals(PlayLockHelpers.getIngressPackage())) {
                            nextButton.setText(R.string.guide_button_inggess_try_it_now);
                        } else {
                            nextButton.setText(R.string.guide_button_youtube_try_it_now);
                        }
                    } else {
                        nextButton.setText(R.string.guide_button_youtube_try_it_now);
                    }
                }
            } else if (progress >= 70) { // show warning
                if (warningView.getAlpha() == 0) {
                    showWarning(R.string.guide_warning_how_screen_off_works_proximity);
                }
            } else if (progress >= 58) { // show how to text
                if (titleView.getAlpha() == 0) {
                    showTitle(R.string.guide_title_how_to_unlock);
                }
            } else if (progress >= 53) { // hide all
                if (titleView.getAlpha() == 1) {
                    hideTitle();
                }
                if (contentView.getAlpha() == 1) {
                    hideContent();
                }
            } else if (progress >= 43) {// show enable text
                if (contentView.getAlpha() == 0) {
                    showContent(R.string.guide_content_enabled);
                }
            } else if (progress >= 1) {// show locked text
                if (titleView.getAlpha() == 0) {
                    showTitle(R.string.guide_title_how_to_enable);
                }
            }
            // Reposts whatever the band, so the chain stops only through removeCallbacks in
            // playGuide or stopGuide.
            postDelayed(this, 250);
        }
    };

    /**
     * Must run before start, because playGuide and the poller use these views. The animation loops
     * forever, restarting from the beginning, and loads ani_guide.json with its images from the
     * images/ asset folder.
     */
    public void initViews() {
        titleView = findViewById(R.id.title_text);
        contentView = findViewById(R.id.content);
        warningView = findViewById(R.id.warning_text);
        nextButton = findViewById(R.id.btn_next);
        animationView = findViewById(R.id.ani_view);
        animationView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.setRepeatMode(LottieDrawable.RESTART);
        animationView.setImageAssetsFolder("images/");
        animationView.setAnimation("ani_guide.json");

        // Resetting title and content to alpha 0 at each start and repeat lets the poller's alpha
        // == 0 checks fade them in again on every loop.
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                titleView.setAlpha(0);
                contentView.setAlpha(0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                titleView.setAlpha(0);
                contentView.setAlpha(0);
            }
        });
    }

    public void start() {
        playGuide();
    }

    public void stop() {
        stopGuide();
    }

    /**
     * Read on every poller tick, so a change takes effect while the guide is running.
     */
    public void setBtnNextMode(boolean btnNextMode) {
        this.btnNextMode = btnNextMode;
    }

    public void setPackageOfNextButton(String pkgName) {
        packageOfNextButton = pkgName;
    }
}
