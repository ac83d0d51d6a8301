/*
 * Base for the player's overlay components. It stores the wrapper handed over by attach, returns
 * itself as the view, and gives empty defaults for the state and progress callbacks so subclasses
 * override only what they need. A subclass that sets mBar gets that bar shown, hidden and animated
 * along with the controller's visibility.
 */
package com.ox.player.tiny.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/** A control component's shared part: its wrapper, and its bar that shows with the controls. */
public abstract class ControlComponent extends FrameLayout implements IControlComponent {
    protected ControlWrapper mControlWrapper;
    protected View mBar;

    public ControlComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Components without a bar ignore visibility changes.
        if (mBar != null) {
            mBar.setVisibility(isVisible ? VISIBLE : GONE);
            if (anim != null) {
                mBar.startAnimation(anim);
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the bar and unlocking shows it again, with no animation.
        onVisibilityChanged(!isLocked, null);
    }
}
