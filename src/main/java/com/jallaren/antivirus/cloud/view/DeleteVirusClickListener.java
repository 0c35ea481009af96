/*
 * Handles the confirm button: starts uninstalling every listed package on a background thread,
 * then dismisses the dialog and closes the activity.
 */
package com.jallaren.antivirus.cloud.view;

import android.view.View;

class DeleteVirusClickListener
    implements android.view.View.OnClickListener
{

    DeleteVirusClickListener(CloudMonitorVirusTip cloudmonitorviruswarning)
    {
        warning = cloudmonitorviruswarning;
    }

    public void onClick(View view)
    {
        warning.uninstallAllVirusApps();
        warning.tipDialog.dismiss();
        warning.finish();
    }

    final CloudMonitorVirusTip warning;
}
