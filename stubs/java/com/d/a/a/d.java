// Stand-in for the floating action menu library (shrunk names), handing on to CircularFloatingActionMenu; see the class comment.
package com.d.a.a;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.oguzdev.circularfloatingactionmenu.library.R;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

/**
 * Stand-in for the floating action menu library's item button (shrunk name d): it is the served
 * CircularFloatingActionMenu SubActionButton.
 */
public class d extends SubActionButton {

    d(Activity activity, FrameLayout.LayoutParams params, View content) {
        super(activity, params, THEME_LIGHT, null, content, null);
    }

    /** Builder (shrunk name a): a(content view), then a() builds one item; reusable. */
    public static class a {
        private final Activity activity;
        private View content;

        public a(Activity activity) {
            this.activity = activity;
        }

        public a a(View content) {
            this.content = content;
            return this;
        }

        public d a() {
            int size = activity.getResources().getDimensionPixelSize(R.dimen.sub_action_button_size);
            return new d(activity, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT), content);
        }
    }
}
