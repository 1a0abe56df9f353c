// Stand-in for the floating action menu library (shrunk names), handing on to CircularFloatingActionMenu; see the class comment.
package com.d.a.a;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.R;

/**
 * Stand-in for the floating action menu library's main button (shrunk name a_2): it is the served
 * CircularFloatingActionMenu FloatingActionButton, attached to the activity's content view.
 */
public class a_2 extends FloatingActionButton {

    a_2(Activity activity, FloatingActionButton.LayoutParams params, int position, View content) {
        super(activity, params, THEME_LIGHT, null, position, content, null);
    }

    /** Builder (shrunk name a): a(content view), b(position), a() builds and attaches. */
    public static class a {
        private final Activity activity;
        private View content;
        private int position = POSITION_BOTTOM_RIGHT;

        public a(Activity activity) {
            this.activity = activity;
        }

        public a a(View content) {
            this.content = content;
            return this;
        }

        public a b(int position) {
            this.position = position;
            return this;
        }

        public a_2 a() {
            Resources res = activity.getResources();
            int size = res.getDimensionPixelSize(R.dimen.action_button_size);
            int margin = res.getDimensionPixelSize(R.dimen.action_button_margin);
            FloatingActionButton.LayoutParams params =
                    new FloatingActionButton.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
            params.setMargins(margin, margin, margin, margin);
            return new a_2(activity, params, position, content);
        }
    }
}
