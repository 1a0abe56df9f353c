// Stand-in for the animated dialog library; see the class comment.
package com.flyco.dialog.widget.base;

import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for FlycoDialog's dialog base: an android.app.Dialog whose show() puts up the view the
 * subclass builds in onCreateView(), then runs the subclass's setUiBeforShow() to wire it, at a
 * share of the screen width, with a show animation; dismiss() plays the dismiss animation first.
 * T is the subclass, which the chained setters return.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    private float widthScale = 1f;
    private boolean dimBehind = true;
    private ZoomInEnter showAnimation;
    private ZoomOutExit dismissAnimation;
    private View content;
    private boolean dismissing;

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Builds the dialog's view. */
    public abstract View onCreateView();

    /** Wires the view built by onCreateView(); runs once it is put up. */
    public abstract void setUiBeforShow();

    /** Width as a share of the screen width. */
    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        this.widthScale = widthScale;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T showAnim(ZoomInEnter showAnimation) {
        this.showAnimation = showAnimation;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T dismissAnim(ZoomOutExit dismissAnimation) {
        this.dismissAnimation = dismissAnimation;
        return (T) this;
    }

    /** Whether the screen behind the dialog is dimmed. */
    @SuppressWarnings("unchecked")
    public T dimEnabled(boolean dimBehind) {
        this.dimBehind = dimBehind;
        return (T) this;
    }

    @Override
    public void show() {
        content = onCreateView();
        setContentView(content);
        setUiBeforShow();
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * widthScale),
                WindowManager.LayoutParams.WRAP_CONTENT);
        if (!dimBehind) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dismissing = false;
        super.show();
        if (showAnimation != null) {
            showAnimation.playOn(content);
        }
    }

    @Override
    public void dismiss() {
        if (dismissAnimation == null || content == null || !isShowing()) {
            super.dismiss();
            return;
        }
        if (dismissing) {
            return;
        }
        dismissing = true;
        dismissAnimation.playOn(content, new Runnable() {
            @Override
            public void run() {
                BaseDialog.super.dismiss();
            }
        });
    }
}
