package com.melvevo.pokefind.ui.details;

import android.content.Context;
import android.view.View;

import com.melvevo.pokefind.R;
import com.flyco.dialog.c.a_2;

/**
 * An informational popup with a single close button. It reports no result.
 */
public class ExplainDialog extends a_2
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
        dialog.a(new com.flyco.a.a.a())
                .b(new com.flyco.a.b.a())
                .a(false)
                .show();
    }

    @Override
    public View a()
    {
        a(0.85f);
        a(new com.flyco.a.a.a());
        View root = View.inflate(context, R.layout.explain_popup, null);

        // b() dereferences this field, so a() must run first.
        closeButton = root.findViewById(R.id.close);

        return root;
    }

    @Override
    public void b()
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
