/*
 * Background task that opens the uninstall screen for each package in the activity's
 * virusPackages, one after another, without waiting for any of them to finish.
 */
package com.jallaren.antivirus.cloud.view;

import java.util.Iterator;

class UninstallAllRunnable
    implements Runnable
{

    UninstallAllRunnable(CloudMonitorVirusTip cloudmonitorviruswarning)
    {
        warning = cloudmonitorviruswarning;
    }

    public void run()
    {
        String packageName;
        // The loop's update clause does the work: the body reads each name, then the update passes
        // it to uninstallPackage.
        for(Iterator iterator = warning.virusPackages.iterator(); iterator.hasNext(); warning.uninstallPackage(packageName, warning.getBaseContext()))
            packageName = (String)iterator.next();

    }

    final CloudMonitorVirusTip warning;
}
