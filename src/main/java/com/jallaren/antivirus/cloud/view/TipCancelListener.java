/*
 * Handles a cancelled tip dialog, for example after the back key, by finishing the activity
 * without uninstalling anything.
 */
package com.jallaren.antivirus.cloud.view;

import android.content.DialogInterface;

class TipCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    TipCancelListener(CloudMonitorVirusTip cloudmonitorviruswarning)
    {
        warning = cloudmonitorviruswarning;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        warning.finish();
    }

    final CloudMonitorVirusTip warning;
}
