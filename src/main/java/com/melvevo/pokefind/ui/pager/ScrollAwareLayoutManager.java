/*
 * A linear layout manager that tells a SuccessCallback once when the user overscrolls past the top
 * of the list. It compares the dy it was asked to scroll with the amount the superclass actually
 * scrolled. It stays armed until it fires or until an overscroll past the bottom disarms it, and
 * resetFired arms it again.
 */
package com.melvevo.pokefind.ui.pager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melvevo.pokefind.callbacks.SuccessCallback;

public class ScrollAwareLayoutManager extends LinearLayoutManager {
    private boolean listenerFired = false;
    private SuccessCallback listener = null;

    public ScrollAwareLayoutManager(Context context) {
        super(context);
    }

    /**
     * Re-arms the one-shot notification; without this call no later overscroll reaches the
     * listener.
     */
    public void resetFired() {
        listenerFired = false;
    }

    public void setListener(SuccessCallback listener) {
        this.listener = listener;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        // Overscrolling past the top by more than 20px notifies the listener once;
        // overscrolling past the bottom only disarms it.
        if (listener != null && !listenerFired) {
            // Example at the top: dy -50 and scrolled 0 give -50, below -20, so the listener
            // fires; dy -10 and scrolled 0 give -10, so nothing happens and it stays armed.
            int unscrolled = dy - scrolled;
            if (unscrolled > 0) {
                listenerFired = true;
            } else if (unscrolled < -20) {
                listenerFired = true;
                listener.onSuccess();
            }
        }
        return scrolled;
    }
}
