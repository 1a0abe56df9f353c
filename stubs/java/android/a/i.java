// Stand-in for the data-binding runtime (shrunk names); see the class comment.
package android.a;

import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the data-binding runtime's ViewDataBinding (shrunk name i), the base of generated
 * bindings: it fills the array of bound views from the layout's tags and from the id map, and runs
 * the subclass's binding pass b() when a rebind is asked for.
 */
public abstract class i {

    /** Included layouts of a binding (IncludedLayouts); the app's binding has none. */
    public static class b {
    }

    private final View root;

    protected i(d bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    /** Sets a bound variable by its id; true when this binding has such a variable. */
    public abstract boolean a(int variableId, Object variable);

    /** Writes the pending changes into the views. */
    protected abstract void b();

    /** True when there are changes not yet written into the views. */
    public abstract boolean c();

    /**
     * Walks the layout from its root: a view tagged "layout/..._N" (the root) or "binding_N" goes to
     * slot N, any other view whose id is in viewsWithIds goes to the slot mapped to that id.
     */
    protected static Object[] a(d bindingComponent, View root, int numBindings, b includes,
            SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds,
            boolean isRoot) {
        int index = -1;
        Object tag = view.getTag();
        if (tag instanceof String) {
            String text = (String) tag;
            if (isRoot && text.startsWith("layout")) {
                index = Integer.parseInt(text.substring(text.lastIndexOf('_') + 1));
            } else if (text.startsWith("binding_")) {
                index = Integer.parseInt(text.substring("binding_".length()));
            }
        }
        if (index < 0 && view.getId() != View.NO_ID && viewsWithIds != null) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int k = 0; k < group.getChildCount(); k++) {
                mapBindings(group.getChildAt(k), bindings, viewsWithIds, false);
            }
        }
    }

    /** Marks the root view as bound: its tag becomes this binding. */
    protected void a(View rootView) {
        rootView.setTag(this);
    }

    /**
     * Tells observers of this binding that a property changed. Nobody can register as an observer
     * with this stand-in (the app never does), so there is no one to tell.
     */
    protected void a(int fieldId) {
    }

    /** Asks for a rebind: the binding pass runs now on the main thread, else is posted to it. */
    protected void e() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            executePendingBindings();
        } else {
            root.post(new Runnable() {
                @Override
                public void run() {
                    executePendingBindings();
                }
            });
        }
    }

    private void executePendingBindings() {
        if (c()) {
            b();
        }
    }
}
