package com.sytalor.app.helpers;

import android.animation.ValueAnimator;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

import java.util.List;

/**
 * Static helpers that tween view translation and alpha by hand with a ValueAnimator, writing each
 * frame through ViewHelper. Each move method is a no-op when the view is already at its target, so
 * repeated calls do not restart a finished move.
 */
public class AnimationHelper {

    /**
     * Show view from vertical side, used only for top or bottom side
     * @param view view which's animated
     * @param duration animation duration
     */
    public static void showViewFromTopBottom(View view, int duration) {
        moveViewVertical(view, 0, duration);
    }

    /**
     * Hide view on bottom side
     * @param view view which's animated
     * @param duration animation duration
     */
    public static void hideViewOnBottom(View view, int duration) {
        // Uses the current height, so a view that has not been laid out yet (height 0) is not
        // moved at all.
        moveViewVertical(view, view.getHeight(), duration);
    }

    /**
     * Hide view on bottom side
     * @param view view which's animated
     * @param duration animation duration
     * @param translationY translation value
     */
    public static void hideViewOnBottom(View view, int translationY, int duration) {
        moveViewVertical(view, translationY, duration);
    }

    /**
     * Hide view on top side
     * @param view view which's animated
     * @param duration animation duration
     */
    public static void hideViewOnTop(View view, int duration) {
        // Negative height moves the view up by its own height, so it ends just above its start
        // position.
        moveViewVertical(view, -view.getHeight(), duration);
    }

    /**
     * Show view from horizontal side, used only for left or right side
     * @param view view which's animated
     * @param duration animation duration
     */
    public static void showViewFromLeftRight(View view, int duration) {
        moveViewHorizontal(view, 0, duration);
    }

    /**
     * Hide view on right side
     * @param view view which's animated
     * @param translationX translation value
     * @param duration animation duration
     */
    public static void hideViewOnRight(View view, int translationX, int duration) {
        moveViewHorizontal(view, translationX, duration);
    }

    /**
     * Hide view on right side
     * @param view view which's animated
     * @param duration animation duration
     */
    public static void hideViewOnRight(View view, int duration) {
        // Uses the current width, so before layout (width 0) nothing moves.
        moveViewHorizontal(view, view.getWidth(), duration);
    }

    /**
     * Move views to right side, to do it need to declare right view which's located next to left view
     *
     * @param leftView left view
     * @param rightView right view
     * @param duration animation duration
     */
    public static void slideViewsToRightSide(final View leftView, final View rightView, int duration) {
        // Width is read once before the animation starts, so every frame offsets the right view by
        // the same amount.
        final float leftViewWidth = leftView.getWidth();
        // Runs only when the left view is off its rest position. If it is already at 0 the right
        // view is not touched, even if it is out of place.
        if (ViewHelper.getTranslationX(leftView) != 0) {
            ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationX(leftView), 0).setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float leftViewTranslationX = (float) animation.getAnimatedValue();
                    // Keeps the right view flush against the left view's right edge. With width
                    // 300, left at -300 puts right at 0, and left at 0 puts right at 300.
                    float rightViewTranslationX = leftViewWidth + leftViewTranslationX;
                    ViewHelper.setTranslationX(leftView, leftViewTranslationX);
                    ViewHelper.setTranslationX(rightView, rightViewTranslationX);
                }
            });
            animator.start();
        }
    }

    /**
     * Move views to left side, to do it need to declare right view which's located next to left view
     *
     * @param leftView left view
     * @param rightView right view
     * @param duration animation duration
     */
    public static void slideViewsToLeftSide(final View leftView, final View rightView, int duration) {
        // Target is one full width to the left, for example -300 for a 300 px wide view, which
        // brings the right view to 0.
        final float leftViewToTranslationX = -leftView.getWidth();
        final float leftViewWidth = leftView.getWidth();
        if (ViewHelper.getTranslationX(leftView) != leftViewToTranslationX) {
            ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationX(leftView), leftViewToTranslationX).setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float leftViewTranslationX = (float) animation.getAnimatedValue();
                    float rightViewTranslationX = leftViewWidth + leftViewTranslationX;
                    ViewHelper.setTranslationX(leftView, leftViewTranslationX);
                    ViewHelper.setTranslationX(rightView, rightViewTranslationX);
                }
            });
            animator.start();
        }
    }

    /**
     * Move view vertical, used only for top or bottom side
     *
     * @param view target view
     * @param toTranslationY y translation value
     * @param duration aniamtion duration
     */
    public static void moveViewVertical(final View view, float toTranslationY, int duration) {
        // Exact float comparison: any difference from the target, however small, starts a new
        // animation.
        if (ViewHelper.getTranslationY(view) != toTranslationY) {
            ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(view), toTranslationY).setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float translationY = (float) animation.getAnimatedValue();
                    ViewHelper.setTranslationY(view, translationY);
                }
            });
            animator.start();
        }
    }

    /**
     * Move view horizontal, used only for left or right side
     *
     * @param view target view
     * @param toTranslationX x translation value
     * @param duration aniamtion duration
     */
    public static void moveViewHorizontal(final View view, float toTranslationX, int duration) {
        if (ViewHelper.getTranslationX(view) != toTranslationX) {
            ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationX(view), toTranslationX).setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float translationX = (float) animation.getAnimatedValue();
                    ViewHelper.setTranslationX(view, translationX);
                }
            });
            animator.start();
        }
    }

    /**
     * Fades in from 0 whatever the current alpha is, so a partly visible view first snaps to
     * transparent. Skipped for a null view or when the alpha already equals toAlpha.
     */
    public static void appearView(final View view, final float toAlpha, int duration) {
        if (view != null && ViewHelper.getAlpha(view) != toAlpha) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, toAlpha).setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    ViewHelper.setAlpha(view, alpha);
                }
            });
            animator.start();
        }
    }

    public static void disappearView(final View view, int duration) {
        if (view != null) {
            // Starts from the current alpha, so a half-faded view continues from where it is.
            ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getAlpha(view), 0).setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    ViewHelper.setAlpha(view, alpha);
                }
            });
            animator.start();
        }
    }

    public static void appearViews(final List<View> views, final float toAlpha, int duration) {
        // Only the first view's alpha decides whether anything runs. Every view then gets the same
        // alpha on each frame.
        if (views != null && views.size() != 0 && ViewHelper.getAlpha(views.get(0)) != toAlpha) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, toAlpha).setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    for (View view : views) {
                        ViewHelper.setAlpha(view, alpha);
                    }
                }
            });
            animator.start();
        }
    }
}
