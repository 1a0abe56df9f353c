// Stand-in for the animated dialog library (shrunk names); see the class comment.
package com.flyco.dialog.c;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for FlycoDialog's dialog base (shrunk name a_2): an android.app.Dialog whose show() puts
 * up the view the subclass builds in a(), then runs the subclass's b() to wire it, at a share of
 * the screen width, with a show animation; dismiss() plays the dismiss animation first.
 */
public abstract class a_2 extends Dialog {

    private float widthScale = 1f;
    private boolean dimBehind = true;
    private com.flyco.a.a.a showAnimation;
    private com.flyco.a.b.a dismissAnimation;
    private View content;
    private boolean dismissing;

    public a_2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Builds the dialog's view. */
    public abstract View a();

    /** Wires the view built by a(); runs once it is put up. */
    public abstract void b();

    /** Width as a share of the screen width. */
    public a_2 a(float widthScale) {
        this.widthScale = widthScale;
        return this;
    }

    public a_2 a(com.flyco.a.a.a showAnimation) {
        this.showAnimation = showAnimation;
        return this;
    }

    public a_2 b(com.flyco.a.b.a dismissAnimation) {
        this.dismissAnimation = dismissAnimation;
        return this;
    }

    /** Whether the screen behind the dialog is dimmed. */
    public a_2 a(boolean dimBehind) {
        this.dimBehind = dimBehind;
        return this;
    }

    @Override
    public void show() {
        content = a();
        setContentView(content);
        b();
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
            showAnimation.a(content);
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
        dismissAnimation.a(content, new Runnable() {
            @Override
            public void run() {
                a_2.super.dismiss();
            }
        });
    }
}
