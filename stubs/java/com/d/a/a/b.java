// Stand-in for the floating action menu library (shrunk names), handing on to CircularFloatingActionMenu; see the class comment.
package com.d.a.a;

import android.app.Activity;
import android.view.View;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

/**
 * Stand-in for the floating action menu library's menu (shrunk name b): hands on to the served
 * CircularFloatingActionMenu FloatingActionMenu, which opens its items in an arc around the main
 * button when that is tapped.
 */
public class b {

    private final FloatingActionMenu menu;

    b(FloatingActionMenu menu) {
        this.menu = menu;
    }

    /** Closes the menu, animated or not. */
    public void b(boolean animated) {
        menu.close(animated);
    }

    /** Builder (shrunk name b_2): angles, items with their size, the main button, then a(). */
    public static class b_2 {
        private final FloatingActionMenu.Builder builder;

        public b_2(Activity activity) {
            builder = new FloatingActionMenu.Builder(activity);
        }

        public b_2 a(int startAngle) {
            builder.setStartAngle(startAngle);
            return this;
        }

        public b_2 b(int endAngle) {
            builder.setEndAngle(endAngle);
            return this;
        }

        public b_2 a(View item, int width, int height) {
            builder.addSubActionView(item, width, height);
            return this;
        }

        public b_2 a(View mainButton) {
            builder.attachTo(mainButton);
            return this;
        }

        public b a() {
            return new b(builder.build());
        }
    }
}
