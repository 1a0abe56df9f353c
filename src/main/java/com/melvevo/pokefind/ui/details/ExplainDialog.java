/*
 * Opens a zoom-animated informational popup whose only control is a close button. show() creates
 * and opens it, the base dialog inflates the layout in onCreateView(), and setUiBeforShow() then
 * wires the button.
 */
package com.melvevo.pokefind.ui.details;

import android.content.Context;
import android.view.View;

import com.melvevo.pokefind.R;
import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.widget.base.BaseDialog;

public class ExplainDialog extends BaseDialog<ExplainDialog>
{
    Context context;

    View closeButton;

    public ExplainDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    public static void show(Context context)
    {
        ExplainDialog dialog = new ExplainDialog(context);
        // Dimming is disabled, so the screen behind the popup is not darkened.
        dialog.showAnim(new ZoomInEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(false)
                .show();
    }

    @Override
    public View onCreateView()
    {
        // The popup spans 0.85 of the screen width.
        widthScale(0.85f);
        showAnim(new ZoomInEnter());
        View root = View.inflate(context, R.layout.explain_popup, null);

        // setUiBeforShow() dereferences this field, so onCreateView() must run first.
        closeButton = root.findViewById(R.id.close);

        return root;
    }

    @Override
    public void setUiBeforShow()
    {
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }
}
