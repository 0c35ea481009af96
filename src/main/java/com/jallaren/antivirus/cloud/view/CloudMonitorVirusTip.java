/*
 * Shows a one-time dialog after a background scan that offers to uninstall infected apps still on
 * the device. onCreate reads the apk list and virus count from the scan controller that
 * BackgroundScanHandler holds statically, then drops that controller. It keeps the installed
 * package names in virusPackages and builds either a single-app or a numbered multi-app message.
 * The dialog's listeners all act on this activity: confirming runs UninstallAllRunnable on a new
 * thread over virusPackages, while dismissing or cancelling only closes the activity.
 */
package com.jallaren.antivirus.cloud.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.cloud.transfer.ApkInfo;
import com.jallaren.antivirus.scan.BackgroundScanHandler;
import com.jallaren.antivirus.ui.dialog.ConfirmDialog;
import com.jallaren.antivirus.util.ProductUtil;

import java.util.ArrayList;

public class CloudMonitorVirusTip extends Activity
{

    public CloudMonitorVirusTip()
    {
        virusPackages = null;
        virusLabel = "";
        virusPath = "";
        destFileName = "";
        tipDialog = null;
    }

    /**
     * Always returns true, because nothing waits for the outcome of the uninstall screen and
     * launch errors are swallowed in launchUninstallIntent.
     */
    final boolean uninstallPackage(String packageName, Context context)
    {
        launchUninstallIntent(packageName, context);
        return true;
    }

    /**
     * Opens the system uninstall screen for one package through an ACTION_DELETE intent with a
     * "package:" URI, in its own task. Any exception is printed and ignored, so one failing
     * package does not stop the rest of the loop in UninstallAllRunnable.
     */
    private void launchUninstallIntent(String packageName, Context context)
    {
        try
        {
            Intent intent = new Intent("android.intent.action.DELETE");
            intent.setData(Uri.fromParts("package", packageName, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Launches the uninstall screens off the UI thread. The runnable reads virusPackages from this
     * activity, and onDestroy sets that field to null.
     */
    public void uninstallAllVirusApps()
    {
        Thread thread = new Thread(new UninstallAllRunnable(this));
        thread.start();
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        appContext = getApplicationContext();
        // With no scan controller there is nothing to report, so the activity closes without
        // showing a dialog.
        if(BackgroundScanHandler.mScanController == null)
            finish();
        else
        {
            virusSummary = new StringBuffer();
            ArrayList apkInfos = BackgroundScanHandler.mScanController.apkInfos;
            int virusNum = BackgroundScanHandler.mVirusNum;
            // The controller is destroyed and cleared only after its list and the virus count have
            // been read, so a later launch finds null and finishes at once.
            BackgroundScanHandler.mScanController.destroy();
            BackgroundScanHandler.mScanController = null;
            virusPackages = new ArrayList(2);
            PackageManager packagemanager = getPackageManager();
            if(apkInfos != null)
            {
                for(int j = 0; j < apkInfos.size(); j++)
                {
                    ApkInfo apkinfo = (ApkInfo)apkInfos.get(j);
                    String packageName = apkinfo.getPkgName();
                    // Entries without a virus path are skipped unless their security is "10".
                    if((apkinfo.getVirusPath() == null || apkinfo.getVirusPath().length() <= 0) && !"10".equalsIgnoreCase(apkinfo.getSecurity()))
                        continue;
                    // With a single virus, the first entry that passes the filter is recorded and
                    // the loop stops.
                    if(virusNum == 1)
                    {
                        virusPackages.add(packageName);
                        virusLabel = apkinfo.getVirusLabel();
                        virusPath = apkinfo.getVirusPath();
                        destFileName = apkinfo.getDestFileName();
                        try
                        {
                            packagemanager.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
                        }
                        catch(PackageManager.NameNotFoundException namenotfoundexception)
                        {
                            // the only infected app is no longer installed, so no tip is shown
                            finish();
                            return;
                        }
                        break;
                    }
                    try
                    {
                        // getApplicationInfo throws for a package that is no longer installed, and
                        // in the multi-virus case such entries are skipped without a message.
                        packagemanager.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
                        virusPackages.add(packageName);
                        // virusPath starts as "" and is only replaced in the single-virus branch,
                        // so here the else branch runs. Each installed entry adds a line such as
                        // "3.game.apk\n", numbered by its list position j+1, so the numbers skip
                        // over entries that were filtered out.
                        if(virusPath == null)
                            virusPath = apkinfo.getVirusPath();
                        else
                            virusSummary.append((new StringBuilder()).append(j + 1).append(".").append(apkinfo.getDestFileName()).append("\n").toString());
                    }
                    catch(PackageManager.NameNotFoundException namenotfoundexception1) { }
                }
            }

            if(virusNum != 1 && virusPackages.isEmpty())
            {
                // none of the infected apps is still installed: nothing to uninstall
                finish();
                return;
            }
            DeleteVirusClickListener deletevirusclicklistener = new DeleteVirusClickListener(this);
            DismissClickListener dismissclicklistener = new DismissClickListener(this);
            String message;
            // The single-virus text takes the file name and the virus label; the multi-virus text
            // takes the count and the summary with its final "\n" cut off.
            if(virusNum == 1)
                message = getResources().getString(R.string.cloud_monitor_delete_tip, new Object[] {
                    destFileName, virusLabel
                });
            else
                message = getResources().getString(R.string.cloud_monitor_delete_multiple_tip, new Object[] {
                    Integer.valueOf(virusNum), virusSummary.substring(0, virusSummary.length() - 1)
                });
            tipDialog = new ConfirmDialog(this, getString(R.string.more_app_name), message, getString(R.string.more_label_cancel), getString(R.string.more_monitor_virus_uninstall), getResources().getDrawable(R.drawable.pic_erjiyemian_dangers));
            tipDialog.setNegativeListener(dismissclicklistener);
            tipDialog.setPositiveListener(deletevirusclicklistener);
            tipDialog.setOnCancelListener(new TipCancelListener(this));
            tipDialog.show();
            ProductUtil.saveVirusTip(appContext, "");
            return;
        }
    }

    public void onDestroy()
    {
        super.onDestroy();
        virusPackages = null;
        virusLabel = null;
        virusPath = null;
        destFileName = null;
        virusSummary = null;
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
    }

    /**
     * Numbered lines of the installed infected files, used only in the multi-virus message.
     */
    private StringBuffer virusSummary;
    private Context appContext;
    /**
     * Package names offered for uninstall; package-private so that UninstallAllRunnable can read
     * it.
     */
    ArrayList virusPackages;
    private String virusLabel;
    private String virusPath;
    private String destFileName;
    ConfirmDialog tipDialog;
}
