/*
 * Shows a zoom-animated yes/no popup that displays a caller-supplied message and reports the
 * answer to a VisibilityListener. The static show() builds and opens the dialog. The base dialog
 * then calls onCreateView(), which inflates the layout and stores the three buttons, and after
 * that setUiBeforShow(), which wires them. That order must hold, or the button fields are still
 * null when the handlers are attached.
 */
package com.melvevo.pokefind.ui.details;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.search.VisibilityListener;
import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.widget.base.BaseDialog;

public class ConfirmSightingDialog extends BaseDialog<ConfirmSightingDialog> {
    Context context;
    String message;
    VisibilityListener listener;

    View closeButton;
    View yesButton;
    View noButton;

    public ConfirmSightingDialog(Context context, String message, VisibilityListener listener) {
        super(context);
        this.context = context;
        this.message = message;
        this.listener = listener;
    }

    public static void show(Context context, String message, VisibilityListener listener)
    {
        ConfirmSightingDialog dialog = new ConfirmSightingDialog(context, message, listener);
        // Background dimming is turned off, so the screen behind the popup keeps its full
        // brightness.
        dialog.showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(false)
                .show();
    }

    @Override
    public View onCreateView() {
        // The width is given as a fraction of the screen, here 0.8.
        widthScale(0.8f);
        showAnim(new ZoomInEnter());
        View root = View.inflate(context, R.layout.confirmsighting_popup, null);

        TextView messageId = (TextView)root.findViewById(R.id.messageId);
        messageId.setText(message);

        closeButton = root.findViewById(R.id.close);
        yesButton = root.findViewById(R.id.yes);
        noButton = root.findViewById(R.id.no);

        return root;
    }

    @Override
    public void setUiBeforShow() {
        // Close dismisses without calling the listener, so neither onShow() nor onHide() fires for
        // that tap.
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // Yes and No call the listener without a null check, so a listener is required. The
        // listener runs before dismiss().
        yesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onShow();
                dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onHide();
                dismiss();
            }
        });
    }
}
