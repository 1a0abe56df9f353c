/*
 * Shows a half-width, zoom-animated message popup with a close and an OK button, optionally
 * reporting the OK tap to a ToggleListener. show() passes no listener, while showWithListener()
 * passes one. Either way, onCreateView() inflates the layout, sets the message text and stores
 * both buttons, and setUiBeforShow() then attaches their click handlers.
 */
package com.melvevo.pokefind.ui.details;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvevo.pokefind.R;
import com.melvevo.pokefind.search.ToggleListener;
import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.widget.base.BaseDialog;

public class NoInternetDialog extends BaseDialog<NoInternetDialog>
{
    private Context context;
    private String message;

    private View closeButton;
    private View okButton;

    private ToggleListener listener;

    public NoInternetDialog(Context context, String message, ToggleListener listener) {
        super(context);
        this.context = context;
        this.message = message;
        this.listener = listener;
    }

    /**
     * Behaves like showWithListener() with a null listener.
     */
    public static void show(Context context, String message)
    {
        NoInternetDialog dialog = new NoInternetDialog(context, message, null);
        dialog.showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(false)
                .show();
    }

    public static void showWithListener(Context context, String msg, ToggleListener listener)
    {
        NoInternetDialog dialog = new NoInternetDialog(context, msg, listener);
        dialog.showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(false)
                .show();
    }

    @Override
    public View onCreateView()
    {
        // Half the screen width.
        widthScale(0.5f);
        showAnim(new ZoomInEnter());
        View root = View.inflate(context, R.layout.nointernet_popup, null);

        TextView messageId = (TextView)root.findViewById(R.id.messageId);
        messageId.setText(message);

        closeButton = root.findViewById(R.id.close);
        okButton = root.findViewById(R.id.ok);

        return root;
    }

    @Override
    public void setUiBeforShow() {
        // Close dismisses without touching the listener, so onCancel() fires only from OK.
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is null when the dialog is opened through show(), so this check
                // keeps OK working there. When a listener is present, onCancel() runs before the
                // dialog is dismissed.
                if(listener != null)
                    listener.onCancel();
                dismiss();
            }
        });
    }
}
