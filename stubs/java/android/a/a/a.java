// Stand-in for the data-binding runtime (shrunk names); see the class comment.
package android.a.a;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Stand-in for the data-binding runtime's TextViewBindingAdapter (shrunk name a): writes bound text
 * into a TextView, leaving it alone when the text is unchanged.
 */
public final class a {

    private a() {
    }

    public static void a(TextView view, CharSequence text) {
        if (!TextUtils.equals(view.getText(), text == null ? "" : text)) {
            view.setText(text);
        }
    }
}
