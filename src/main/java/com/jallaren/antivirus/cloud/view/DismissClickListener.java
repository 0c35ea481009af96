/*
 * Handles the negative button by dismissing the tip dialog and finishing the activity, so every
 * infected app stays installed.
 */
package com.jallaren.antivirus.cloud.view;

import android.view.View;

class DismissClickListener
    implements android.view.View.OnClickListener
{

    DismissClickListener(CloudMonitorVirusTip cloudmonitorviruswarning)
    {
        warning = cloudmonitorviruswarning;
    }

    public void onClick(View view)
    {
        warning.tipDialog.dismiss();
        warning.finish();
    }

    final CloudMonitorVirusTip warning;
}
