/*
 * Shows a theme-supplied progress image, or a theme color when there is none, and keeps it
 * rotating about its center. A turn takes 1.5 seconds at constant speed. The rotation starts when
 * the view is built, restarts each time the view is made visible and is cleared when it is hidden.
 * draw does nothing while the view is not visible.
 */
package com.w3i.offerwall.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;

import com.w3i.offerwall.theme.ThemeElementTypes;
import com.w3i.offerwall.theme.ThemeManager;

public class CustomProgressBar extends View {

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public CustomProgressBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        Drawable background = ThemeManager.getDrawable(ThemeElementTypes.PROGRESS_BAR_IMAGE);
        if(background == null) {
            // With no image, the same theme key supplies a plain color instead.
            setBackgroundColor(ThemeManager.getColor(ThemeElementTypes.PROGRESS_BAR_IMAGE));
        } else {
            // The cast requires the theme drawable to be a BitmapDrawable; any other type throws
            // ClassCastException.
            Drawable drawable = new BitmapDrawable(((BitmapDrawable)background).getBitmap());
            setBackgroundDrawable(drawable);
        }
        // Keeps draw, and with it the visibility check below, running for this plain View.
        setWillNotDraw(false);
        startAnimation();
    }
    
    @Override
    public void draw(Canvas canvas) {
        if(getVisibility() == VISIBLE) {
            super.draw(canvas);
        }
    }
    
    public void startAnimation() {
        // Turns from 0 to 359 degrees around the view's center, and INFINITE repeats it without
        // end.
        RotateAnimation animation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setInterpolator(getContext(), android.R.anim.linear_interpolator);
        animation.setDuration(1500);
        setAnimation(animation);
        animation.start();
    }
    
    @Override
    public void setVisibility(int visibility) {
        // A new animation is built each time the view becomes visible, and any other visibility
        // clears it before the change is applied.
        if(visibility == VISIBLE) {
            startAnimation();
        } else {
            clearAnimation();
        }
        super.setVisibility(visibility);
    }

}
