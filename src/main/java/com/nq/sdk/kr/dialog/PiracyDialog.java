/*
 * A singleton that builds and shows the piracy prompt. show builds a PiracyDialogView, attaches
 * the cancel and confirm listeners, and wraps the view in a non-cancelable Dialog sized to 90% of
 * the screen width. The context passed to the first getInstance call is kept for the instance's
 * lifetime, and later contexts are ignored.
 */
package com.nq.sdk.kr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.nq.sdk.CommonDefine;
import com.nq.sdk.kr.dialogview.PiracyDialogView;

public final class PiracyDialog
{
    private static PiracyDialog instance;

    /**
     * Package-visible. show sets it to the most recently shown Dialog.
     */
    Dialog dialog;

    private Context context;

    public static synchronized PiracyDialog getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new PiracyDialog(context);
        }
        return instance;
    }

    private PiracyDialog(Context context)
    {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public final void show()
    {
        // dialog通过sp控制
        if (AuthHelper.isAuthEnabled(context))
        {
            return;
        }

        try
        {
            PiracyDialogView piracyDialogView = new PiracyDialogView(context);
            piracyDialogView.addView(piracyDialogView.createTitleRow());
            piracyDialogView.addView(piracyDialogView.createDescriptionView());
            piracyDialogView.addView(piracyDialogView.createButtonRow());

            // The listeners must be set after createButtonRow, because both setters do nothing
            // while the buttons are still null.
            piracyDialogView.setCancelClickListener(new CancelClickListener(this));
            piracyDialogView.setConfirmClickListener(new DialogClickListener(this));

            Context context2 = this.context;
            Dialog dialog = new Dialog(context2);
            
            /** 去除标题 */  
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background, so only the view's own white background is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(piracyDialogView);
            // For example, a screen 1080 px wide gives (int)(1080 * 0.9) = 972 px. The height
            // wraps the content.
            int toastViewWidth = (int) (context2.getResources().getDisplayMetrics().widthPixels  * 0.9);
            dialog.getWindow().setLayout(toastViewWidth, LayoutParams.WRAP_CONTENT);
            
            this.dialog = dialog;
            // Neither the back key nor a tap outside dismisses the dialog, so only the button
            // listeners can act on it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        catch (Exception e)
        {
            // Any exception while building or showing the dialog is swallowed. The stack trace is
            // printed only when PRINT_LOG is set.
            if (CommonDefine.PRINT_LOG)
            {
                e.printStackTrace();
            }
        }
    }
}
