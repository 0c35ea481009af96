/*
 * Handles the install-referrer broadcast by first passing the intent to two SDK referrer
 * receivers, then resolving a channel id from stored prefs, then AppHelper, then the default
 * "1979". Only for channel "1979" does it go further. In that case it rebuilds the static package
 * list, records which of those sibling packages are installed, and stores the referrer with this
 * app's package name appended. GA receives the referrer only when AppHelper reports that no
 * upgrade should be shown.
 */
package com.jallaren.antivirus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.adapter.GAAdapter;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.ProductUtil;
import com.nq.sdk.kr.receiver.NqKrReferrerReceiver;
import com.nq.sdk.xp.receiver.NqxpReferrerReceiver;

import java.util.ArrayList;
import java.util.List;

public class CustomAnalyticsReceiver extends BroadcastReceiver {

    /**
     * Raw list of package-name Strings, filled by initPackageNames and read by
     * reportInstalledPackages, so initPackageNames must run first.
     */
    private static List jallarenPackages;

    private static void initPackageNames() {
        // A fresh list on each call keeps repeated broadcasts from piling up duplicate names.
        jallarenPackages = new ArrayList();
        jallarenPackages.add("com.jallaren.control");
        jallarenPackages.add("com.jallaren.mobileguard");
        jallarenPackages.add("com.jallaren.aotkiller");
        jallarenPackages.add("com.jallaren.ps");
        jallarenPackages.add("com.jallaren.cc");
        jallarenPackages.add("com.jallaren.cm");
        jallarenPackages.add("com.jallaren.mm");
    }

    /**
     * Builds a comma-separated list of short names for the installed packages and saves it.
     * Example: with control and ps installed the buffer becomes ",control,ps" and "control,ps" is
     * saved.
     */
    private static void reportInstalledPackages(Context context, List packageNames) {
        StringBuffer installed = new StringBuffer("");

        for(int i = 0; i < packageNames.size(); ++i) {
            PackageInfo packageInfo = null;

            try {
                // Flag 0 asks for no extra info; a package that is not installed throws
                // NameNotFoundException, leaving packageInfo null.
                packageInfo = context.getPackageManager().getPackageInfo((String)packageNames.get(i), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo == null) {
                System.out.println("is not installed" + (String)packageNames.get(i));
            } else {
                if (((String)packageNames.get(i)).equals("com.jallaren.control")) {
                    installed.append(",control");
                }

                if (((String)packageNames.get(i)).equals("com.jallaren.mobileguard")) {
                    installed.append(",mobileguard");
                }

                if (((String)packageNames.get(i)).equals("com.jallaren.ps")) {
                    installed.append(",ps");
                }

                if (((String)packageNames.get(i)).equals("com.jallaren.cc")) {
                    installed.append(",cc");
                }

                if (((String)packageNames.get(i)).equals("com.jallaren.cm")) {
                    installed.append(",cm");
                }

                if (((String)packageNames.get(i)).equals("com.jallaren.aotkiller")) {
                    installed.append(",aotkiller");
                }

                if (((String)packageNames.get(i)).equals("com.jallaren.mm")) {
                    installed.append(",mm");
                }
            }
        }

        // Strips the leading comma. With nothing installed the buffer is empty, indexOf returns -1
        // and an empty string is saved through the else branch.
        if (installed.indexOf(",") == 0) {
            String names = installed.toString();
            names = names.substring("," .length(), installed.length());
            ProductUtil.saveOtherNqProducts(context, names);
        } else {
            ProductUtil.saveOtherNqProducts(context, installed.toString());
        }

    }

    public void onReceive(Context context, Intent intent) {
        // Both SDK receivers see the intent on every broadcast, before and regardless of the
        // channel check.
        new NqxpReferrerReceiver().onReceive(context, intent);
        new NqKrReferrerReceiver().onReceive(context, intent);
        // Fallback order: the stored channel id, then AppHelper's channel id, then "1979" when
        // both are empty.
        String pid = NQSPFManager.getInstance(context).imConfigPrefs.getString(NQSPFManager.EnumIMConfig.chanelid);
        if (TextUtils.isEmpty(pid)) {
            pid = AppHelper.getChannelId(context);
            if (TextUtils.isEmpty(pid)) {
                pid = "1979";
            }
        }
        LogUtil.logDebug("CustomReceiver", "PID = "+pid);
        // Case-insensitive match; for any other channel the broadcast ends after the SDK
        // forwarding.
        if (pid.equalsIgnoreCase("1979")) {
            // 1.save installed package names
            initPackageNames();
            reportInstalledPackages(context, jallarenPackages);

            // 2.install referrer
            boolean isNewInstall = !AppHelper.shouldShowUpgrade(context);
            // The referrer is stored whether or not this is a new install; only the GA call below
            // depends on isNewInstall.
            if (intent.hasExtra("referrer")) {
                String referrer = intent.getStringExtra("referrer");
                referrer += "&package_name="+context.getPackageName();
                NQSPFManager.getInstance(context).imConfigPrefs.putString(NQSPFManager.EnumIMConfig.installReferrrer, referrer);
                if (isNewInstall) {
                    LogUtil.logError("CustomAnalyticsReceiver", "new installation, call GA");
                    GAAdapter.sendReferrer(context, intent);
                }
            } else {
                LogUtil.logDebug("CustomReceiver", "referrer is null");
            }
        }

    }
}
