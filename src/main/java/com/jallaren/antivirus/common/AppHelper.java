/*
 * Static helpers shared across the app: package checks against the PackageManager, server URL and
 * key lookups from AppConfig, Handler message shortcuts, device identifiers, reading a channel
 * number from the installed APK, encrypted zip round-trips and process killing. The scan-related
 * methods form one path. getInstalledApps supplies AppProcessInfo entries, and
 * getHomeLauncherPackages and getWallpaperPackages supply package-name lists. getUnsafeApps
 * filters the entries with shouldScanPackage and isUntrustedPackage using those lists, and
 * countUnsafeApps passes its result to killAllProcesses. Whitelist and blacklist state lives in
 * AppListStore, and preferences such as the cached IMEI and the next check time live in
 * NQSPFManager; the class itself holds no state, and every method is static.
 */
package com.jallaren.antivirus.common;

import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jallaren.android.PackageList;
import com.jallaren.antivirus.antiexploit.AntiLeakManager;
import com.jallaren.antivirus.applist.AppListStore;
import com.jallaren.antivirus.appprotocol.AppValue;
import com.jallaren.antivirus.cloud.transfer.CloudSession;
import com.jallaren.antivirus.contact.vcard.VcardConstants;
import com.jallaren.antivirus.scan.ResultItem;
import com.jallaren.antivirus.scan.VirusItem;
import com.jallaren.antivirus.scan.resultdb.VirusResultStore;
import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.services.ProcessHelper;
import com.jallaren.antivirus.util.AlarmScheduler;
import com.jallaren.antivirus.util.AppProcessInfo;
import com.jallaren.antivirus.util.FilterItem;
import com.jallaren.antivirus.util.IMConfigStore;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumIMConfig;
import com.jallaren.antivirus.util.NQSPFManager.EnumJallaRen;
import com.jallaren.antivirus.util.PrefsHelper;
import com.jallaren.antivirus.util.ProductUtil;
import com.jallaren.antivirus.util.SystemUtil;
import com.jallaren.date.DateUtil;
import com.jallaren.system.DeviceInfo;
import com.jallaren.system.ShellCommand;
import com.jallaren.tools.Checksum;
import com.jallaren.tools.Compressor;
import com.jallaren.tools.FileCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParserException;

public class AppHelper {

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating to int: at density 1.5, 11 dip
     * gives 16.5 + 0.5 = 17.
     */
    public static int dipToPx(Context context, float dip){
        return ( int ) ( dip * context.getResources().getDisplayMetrics().density + 0.5f) ;
    }
    /**
     * Passes the configured URL through identity, which returns it unchanged; getCloudServerUrl,
     * getPrimaryKey and getSecondaryKey return their AppConfig values directly.
     */
    public static String getWhitelistServerUrl(Context context) {
        return identity(context, AppConfig.WHITELIST_SERVER_URL);
    }

    public static String getCloudServerUrl(Context context) {
        return AppConfig.CLOUD_SERVER_URL;
    }

    public static String getSecondaryKey() {
        return AppConfig.SECONDARY_KEY;
    }

    public static String getPrimaryKey() {
        return AppConfig.PRIMARY_KEY;
    }

    public static String getUpdateServerUrl(Context context) {
        return identity(context, AppConfig.UPDATE_SERVER_URL);
    }

    public static String getAppServerUrl(Context context) {
        return identity(context, AppConfig.APP_SERVER_URL);
    }

    public static String getContactServerUrl(Context context) {
        return identity(context, AppConfig.CONTACT_SERVER_URL);
    }

    /**
     * Returns val as given and ignores context; the URL getters route through it.
     */
    public static String identity(Context context, String val) {
        return val;
    }

    public static String identityString(String val) {
        return val;
    }

    /**
     * Any exception from building the File, such as a null path, is swallowed and reported as
     * false.
     */
    public static boolean fileExists(String path) {
        boolean rs = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                rs = true;
            }
        } catch (Exception e) {
        }
        return rs;
    }

    /**
     * Creates an empty file only when none exists; failures such as a missing parent directory are
     * printed and not rethrown.
     */
    public static void createFileIfMissing(String path) {
        try {
            File file = new File(path);
            if (!file.exists())
                file.createNewFile();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds a fresh Message each time; the three send helpers differ only in which of what, arg1
     * and obj they set.
     */
    public static void sendMessageWhat(Handler handler, int what) {
        Message message = new Message();
        message.what = what;
        handler.sendMessage(message);
    }

    public static void sendMessageWhatArg(Handler handler, int what, int arg1) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        handler.sendMessage(message);
    }

    public static void sendMessageWhatObj(Handler handler, int what, String obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Opens the given URI with the Play Store main activity named explicitly, so the start fails
     * when that app is absent; any exception is logged and yields false. FLAG_ACTIVITY_NEW_TASK
     * lets a non-activity context start it.
     */
    public static boolean launchGooglePlay(Context context, String vaule) {
        boolean success = false;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(vaule));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
            context.startActivity(i);
            success = true;
        } catch (Exception e) {
            if (e != null) LogUtil.logDebug("LaunchGP", "LaunchGP failure : " + e.getMessage());
        }
        return success;
    }

    public static boolean isWhitelisted(Context context, String packageName) {
        return AppListStore.isInWhitelist(context, packageName);
    }

    /**
     * True for a home launcher, input method or live wallpaper package that is not on the
     * AppListStore whitelist.
     */
    public static boolean isUntrustedPackage(Context context, String packageName, ArrayList home, ArrayList wallpapers) {
        return shouldScanPackage(context, packageName, home, wallpapers) && !isWhitelisted(context, packageName);
    }

    /**
     * Walks every installed package looking for the Gmail package name and stops at the first
     * match.
     */
    public static Boolean hasGmailInstalled(Context context) {
        boolean hasGmail = false;

        final List installedPackages = PackageList.getInstalledPackages(context);
        int length = installedPackages.size();
        for (int i = 0; i < length; i++) {
            PackageInfo pi = (PackageInfo) installedPackages.get(i);
            final String packageName = pi.packageName;
            if (packageName.equals("com.google.android.gm")) {
                hasGmail = true;
                break;
            }
        }

        return hasGmail;
    }

    public static boolean hasPlayStoreInstalled(Context context) {
        return PackageList.isInstalled(context, "com.android.vending");
    }

    /**
     * Returns true whenever the stored upgrade flag is positive. Otherwise it returns false when
     * no latest version code is known (0) or when the latest equals the installed version code of
     * the hard-coded package. If that package lookup fails, currentVC stays 0, so with flag 0 and
     * latest 42 the result is true.
     */
    public static boolean shouldShowUpgrade(Context context) {
        boolean rtn = true;
        int upgradeFlag = ProductUtil.getUpgradeFlag(context);
        int latestVersionCode = ProductUtil.getLatestVersionCode(context);
        int currentVC = 0;
        try {
            currentVC = context.getPackageManager().getPackageInfo(
                    "com.telromex.antiviruspro", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (upgradeFlag > 0) {
            rtn = true;
        } else {
            if (latestVersionCode == 0) {
                rtn = false;
            } else {
                if (currentVC == latestVersionCode) {
                    rtn = false;
                } else {
                    rtn = true;
                }
            }
        }

        return rtn;
    }

    /**
     * Exact, case-sensitive match via compareTo; a null list gives false.
     */
    public static boolean containsString(String string, ArrayList itemArray) {
        if (itemArray != null) {
            int length = itemArray.size();
            for (int i = 0; i < length; i++) {
                String item = (String) itemArray.get(i);
                if (string.compareTo(item) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Expects ResultItem elements, not strings, and matches on packageName ignoring case, skipping
     * null items and blank names. An empty packageName or list gives false.
     */
    public static boolean containsPackage(String packageName, List packageNames) {
        if (packageNames != null && packageNames.size() > 0 && !TextUtils.isEmpty(packageName)) {
            final Iterator itr = packageNames.iterator();
            while (itr.hasNext()) {
                final ResultItem el = (ResultItem) itr.next();
                if (el != null && !TextUtils.isEmpty(el.packageName)) if (el.packageName.equalsIgnoreCase(packageName)) return true;
            }
        }

        return false;
    }

    /**
     * Returns the virus name of the first result of type 2 for the package, or null.
     */
    private static String findVirusName(String packageName, List results) {
        if (results != null && results.size() > 0) {
            final Iterator itr = results.iterator();
            while (itr.hasNext()) {
                final ResultItem el = (ResultItem) itr.next();
                if (el.type == 2 && el.packageName.equalsIgnoreCase(packageName)) {
                    return el.virusName;
                }
            }
        }
        return null;
    }

    /**
     * Checks in order: membership in the home-launcher list, a service guarded by
     * BIND_INPUT_METHOD, a service guarded by BIND_WALLPAPER, then exact membership in the
     * wallpapers list. An empty package name gives false before any lookup.
     */
    public static boolean shouldScanPackage(Context context, String packageName, ArrayList home, ArrayList wallpapers) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        if (home != null && home.contains(packageName)) {
            return true;
        } else if (hasInputMethodService(context, packageName)) {
            return true;
        } else if (hasWallpaperService(context, packageName)) {
            return true;
        }

        return containsString(packageName, wallpapers);
    }

    /**
     * True when the package declares at least one requested permission; an unknown package or any
     * other failure gives false.
     */
    public static boolean hasRequestedPermissions(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean hasPermissions = false;
        try {
            PackageInfo packInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);
            String[] permissions = packInfo.requestedPermissions;
            if (permissions != null && permissions.length > 0) {
                hasPermissions = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasPermissions = false;
        }
        return hasPermissions;
    }

    /**
     * Fetches the package's services and looks for one whose required permission is
     * BIND_INPUT_METHOD; lookup failures are swallowed and yield false. hasWallpaperService below
     * does the same for BIND_WALLPAPER.
     */
    private static boolean hasInputMethodService(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packInfo = pm.getPackageInfo(packageName, PackageManager.GET_SERVICES);
            ServiceInfo[] servInfo = packInfo.services;
            if (servInfo != null) {
                for (int i = 0; i < servInfo.length; i++) {
                    ServiceInfo servInfoSingle = servInfo[i];
                    if (servInfoSingle.permission != null
                            && servInfoSingle.permission
                            .equals("android.permission.BIND_INPUT_METHOD")) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }

        return false;
    }

    private static boolean hasWallpaperService(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packInfo = pm.getPackageInfo(packageName, PackageManager.GET_SERVICES);
            ServiceInfo[] servInfo = packInfo.services;
            if (servInfo != null) {
                for (int i = 0; i < servInfo.length; i++) {
                    ServiceInfo servInfoSingle = servInfo[i];
                    if (servInfoSingle.permission != null
                            && servInfoSingle.permission
                            .equals("android.permission.BIND_WALLPAPER")) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Tries first a 10-byte record at the very end of the installed APK, then the same record at
     * the start of a raw resource entry inside it. The default string is returned when neither
     * gives a record whose checksum matches. Any I/O error is printed and the value found so far
     * is kept.
     */
    public static String getChannelId(Context context) {
        String store = "1979";
        boolean trailerMissing = true;
        File apk = new File(context.getPackageResourcePath());

        if (apk.exists()) {
            try {
                FileInputStream in = new FileInputStream(apk);
                // available() on this file stream is taken as the file length, so skipping len -
                // 10 positions the read on the final 10 bytes.
                int len = in.available();
                byte buf[] = new byte[10];

                // the channel block sits in the last 10 bytes of the package
                in.skip(len - 10);
                in.read(buf);
                in.close();

                // A record is four fixed marker bytes, a 4-byte channel number and a 2-byte
                // checksum of those channel bytes.
                if ((buf[0] == -75 && buf[1] == -98) && (buf[2] == 7 && buf[3] == -80)) {
                    // Assembles bytes 4 to 7 little-endian into an int; the masks keep each byte's
                    // sign extension out of the higher bits. For bytes 0x01, 0x02, 0x00, 0x00 the
                    // channel is 0x0201 = 513.
                    int chan = buf[4] & 0xff | buf[5] << 8 & 0xff00 | buf[6] << 24 >>> 8
                            | buf[7] << 24;
                    byte source[] = {buf[4], buf[5], buf[6], buf[7]};
                    short checksum = Checksum.compute(source);
                    // The stored checksum is also little-endian; only when it equals
                    // Checksum.compute over the four channel bytes is the trailer accepted and the
                    // zip fallback skipped.
                    short storedChecksum = (short) ((buf[8] & 0xff) | (buf[9]) << 8);
                    if (storedChecksum == checksum) {
                        trailerMissing = false;
                        store = (chan + "");
                    }
                }

                if (trailerMissing) {
                    // Fallback that reads the same record layout from the start of the zip entry,
                    // reusing buf as the read target.
                    ZipFile zfile = new ZipFile(context.getPackageResourcePath());
                    ZipEntry entry = zfile.getEntry("res/raw/channel.dat");

                    if (entry != null) {
                        InputStream stream = zfile.getInputStream(entry);
                        byte temp[] = buf;
                        int count = stream.read(temp);
                        if (count > 0) {
                            if ((temp[0] == -75 && temp[1] == -98) && (temp[2] == 7 && temp[3] == -80)) {
                                int channel = temp[4] & 0xff | temp[5] << 8 & 0xff00 | temp[6]
                                        << 24 >>> 8 | temp[7] << 24;
                                byte source[] = {temp[4], temp[5], temp[6], temp[7]};
                                short checksum = Checksum.compute(source);
                                short storedChecksum = (short) ((temp[8] & 0xff) | (temp[9] << 8));
                                if (storedChecksum == checksum) store = (channel + "");
                            }
                        }
                        stream.close();
                        zfile.close();
                    } else {
                        zfile.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return store;
    }

    /**
     * Returns whole days between two millisecond timestamps in either order, dropping partial
     * days; a 0 for either argument gives 0. For example, 1 and 172800001 are 172800000 ms apart,
     * giving 2.
     */
    public static int daysBetween(long earlier, long later) {
        if (earlier == 0 || later == 0) {
            return 0;
        }
        return (int) (Math.abs(earlier - later) / 86400000L);
    }

    /**
     * Returns null when the package has no launcher activity or the lookup throws.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        Intent intent = null;
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            intent = pm.getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
        }
        return intent;
    }

    /**
     * With startService true the package is added to the whitelist or the blacklist; with false it
     * is removed from that list, but only when it is present.
     */
    public static void applyAppAction(Context context, String packageName, boolean whitelist, boolean startService) {
        if (startService) {
            if (whitelist)
                AppListStore.addToWhitelist(context, packageName);
            else
                AppListStore.addToBlacklist(context, packageName);
        } else {
            if (whitelist) {
                if (AppListStore.isInWhitelist(context, packageName))
                    AppListStore.removeFromWhitelist(context, packageName);
            } else {
                if (AppListStore.isInBlacklist(context, packageName)) {
                    AppListStore.removeFromBlacklist(context, packageName);
                }
            }
        }
    }

    /**
     * First issues one batch of shell kills when root is available. It then calls
     * killOrRestartProcess with restart false for each entry, which skips the shell path, uses
     * ActivityManager and notifies ProcessHelper.
     */
    public static void killAllProcesses(Context context, List processes) {
        if (processes != null && processes.size() > 0) {
            killProcesses(context, processes);
            for (final Iterator iterator = processes.iterator(); iterator
                    .hasNext(); ) {
                final AppProcessInfo element = (AppProcessInfo) iterator
                        .next();
                killOrRestartProcess(context, element, false);
            }
        }
    }

    /**
     * Builds one shell command per AppProcessInfo and runs them all in a single exec call; does
     * nothing unless CloudSession.hasRootAccess is true.
     */
    public static void killProcesses(Context context, List processes) {
        if (processes != null && processes.size() > 0 && CloudSession.hasRootAccess()) {
            String[] pkgArray = new String[processes.size()];

            for (int i = 0; i < processes.size(); i++) {
                pkgArray[i] = "service call activity 79 s16 "
                        + ((AppProcessInfo) processes.get(i)).packageName;
            }
            ShellCommand.exec(pkgArray);
        }
    }

    /**
     * Kills the package through the shell when allowed, otherwise through the ActivityManager.
     */
    public static void killOrRestartProcess(Context context,
                                            AppProcessInfo processInfo, boolean restart) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // -1 stands for "no shell command ran"; the ActivityManager fallback runs for any result
        // other than 0.
        int retCode = -1;

        // The shell route is tried only when restart is requested, root is available and the
        // process uid is not 0.
        if (restart && CloudSession.hasRootAccess() && processInfo.uid != 0) {
            retCode = ShellCommand.exec("service call activity 79 s16 "
                    + processInfo.packageName);
        }

        if (retCode != 0) {
            // Uses killBackgroundProcesses where SystemUtil allows it, otherwise restartPackage.
            if (SystemUtil.canKillBackgroundProcesses()) {
                activityManager.killBackgroundProcesses(processInfo.packageName);
            } else {
                activityManager.restartPackage(processInfo.packageName);
            }
        }

        // ProcessHelper is told of the kill whichever route was taken and whatever its result.
        ProcessHelper.onProcessKilled(context, processInfo);
    }

    /**
     * True when the stored virus results hold at least one item.
     */
    public static boolean hasScanResults(Context context) {
        List items = VirusResultStore.loadVirusItems(context);
        return items != null && items.size() >= 1;
    }

    /**
     * Pairs each installed app with the first type-2 scan result for its package and emits a
     * VirusItem with packageName and virusName. Apps without such a result are left out, and the
     * list is empty when there are no results or no apps.
     */
    public static ArrayList getInstalledVirusItems(Context context) {
        ArrayList result = new ArrayList();
        List scanResults = VirusResultStore.loadVirusItems(context);
        if (scanResults != null && scanResults.size() > 0) {
            ArrayList apps = getInstalledApps(context);
            if (apps != null && apps.size() > 0) {
                int length = apps.size();
                for (int i = 0; i < length; i++) {
                    String virusName = findVirusName(((AppProcessInfo) apps.get(i)).packageName, scanResults);
                    if (virusName != null) {
                        VirusItem item = new VirusItem();
                        item.packageName = ((AppProcessInfo) apps.get(i)).packageName;
                        item.virusName = virusName;
                        result.add(item);
                    }
                }
                return result;
            }
        }
        return result;
    }

    /**
     * Besides counting, this kills every process in the list from getUnsafeApps before returning
     * its size.
     */
    public static int countUnsafeApps(Context context) {
        List unsafeApps = getUnsafeApps(context);
        if (unsafeApps != null) {
            killAllProcesses(context, unsafeApps);
            return unsafeApps.size();
        }

        return 0;
    }

    /**
     * Keeps only apps that pass every filter: not blacklisted, a package name not ending in .fm,
     * not the package SystemUtil excludes, and not matched by isUntrustedPackage. The home and
     * wallpaper lists are built once and reused for every app.
     */
    public static ArrayList getUnsafeApps(Context context) {
        ArrayList apps = AppHelper.getInstalledApps(context);
        ArrayList home = getHomeLauncherPackages(context);
        ArrayList wallpapers = AppHelper.getWallpaperPackages(context);
        ArrayList ignoreApps = new ArrayList<>();

        final Iterator iterator = apps.iterator();
        while (iterator.hasNext()) {
            AppProcessInfo element = (AppProcessInfo) iterator.next();
            boolean ignoreApp = AppListStore.isInBlacklist(context, element.packageName);
            ignoreApp = ignoreApp || element.packageName.endsWith(".fm");
            ignoreApp = ignoreApp || element.packageName.equals(SystemUtil.getExcludedPackage(context));

            if (!ignoreApp) {
                if (isUntrustedPackage(context, element.packageName, home, wallpapers)) {
                    ignoreApp = true;
                }
            }

            if (!ignoreApp) {
                ignoreApps.add(element);
            }
        }

        return ignoreApps;
    }

    /**
     * @return ArrayList of AppProcessInfo instances representing the installed apps
     */
    public static ArrayList getInstalledApps(Context context) {
        // typeFlags is handed to ProcessHelper.getProcesses to choose which processes are listed;
        // the result holds AppProcessInfo entries.
        FilterItem filterItem = new FilterItem();
        filterItem.typeFlags = 3;
        ArrayList resultList = ProcessHelper.getProcesses(context, filterItem);
        return resultList;
    }

    /**
     * @return ArrayList of app package names
     */
    public static ArrayList getHomeLauncherPackages(Context context) {
        // Lists every activity answering MAIN with CATEGORY_HOME, so a package with several home
        // activities appears once per activity.
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        List resInfos = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);

        ArrayList results = new ArrayList();

        if (resInfos != null) {
            for (Iterator iter = resInfos.iterator(); iter.hasNext(); ) {
                ResolveInfo element = (ResolveInfo) iter.next();
                if (element != null) {
                    results.add(element.activityInfo.applicationInfo.packageName);
                }
            }
        }

        return results;
    }

    public static ArrayList getWallpaperPackages(Context context) {
        final ArrayList result = new ArrayList();

        // Queries services for the wallpaper service action and keeps the package of each whose
        // WallpaperInfo can be built from its metadata; an IOException or XmlPullParserException
        // skips only that service.
        Intent wallpaperIntent = new Intent("android.service.wallpaper.WallpaperService");
        List<ResolveInfo> received = context.getPackageManager().queryIntentServices(wallpaperIntent, PackageManager.GET_META_DATA);
        for (int i = 0, cnt = received.size(); i < cnt; i++) {

            ResolveInfo info = received.get(i);
            WallpaperInfo wallpaperInfo = null;
            try {
                wallpaperInfo = new WallpaperInfo(context, info);
            } catch (IOException e) {
                continue;
            } catch (XmlPullParserException e) {
                continue;
            }

            result.add(wallpaperInfo.getPackageName());
        }

        return result;
    }

    /**
     * Decrypts src into a sibling temp file ending in _decry, unzips that into dst, then deletes
     * the temp file. Returns an empty string on success, or on failure the exception's localized
     * message, which may be null; after a failure the temp file may remain.
     */
    public static String decryptFile(String src, String dst) {
        String exceptionMsg = "";
        String decSrc = src + "_decry";
        try {
            FileCipher.decrypt(src, decSrc);
            Compressor.unzip(decSrc, dst);
            File decSrcF = new File(decSrc);
            if (decSrcF.exists()) decSrcF.delete();
        } catch (Exception ex) {
            exceptionMsg = ex.getLocalizedMessage();
        }
        return exceptionMsg;
    }

    /**
     * Mirror of decryptFile: zips src into a temp file ending in _zip, encrypts it into dst and
     * deletes the temp file, with the same return convention.
     */
    public static String zipFile(String src, String dst) {
        String exceptionMsg = "";
        String sf = src + "_zip";
        try {
            Compressor.zip(src, sf);
            FileCipher.encrypt(sf, dst);
            File sff = new File(sf);
            if (sff.exists()) sff.delete();
        } catch (Exception ex) {
            exceptionMsg = ex.getLocalizedMessage();
        }
        return exceptionMsg;
    }

    /**
     * Reads "NextConnectTime" (minutes from now) and stores it as the next daily check time.
     */
    public static void updateNextConnectTime(Context context, ContentValues values, AppValue appValue) {
        PrefsHelper prefs = NQSPFManager.getInstance(context).jallarenPrefs;
        Calendar.getInstance().add(Calendar.DAY_OF_YEAR, 1);
        if (values.containsKey("NextConnectTime")) {
            // For "30" read at 10:00, the stored time is 10:30 as formatted by DateUtil, and
            // AlarmScheduler.schedule(3) is called. A non-numeric value throws inside the try, is
            // printed, and nothing is stored or scheduled.
            String nextTime = values.getAsString("NextConnectTime").trim();
            if (!TextUtils.isEmpty(nextTime)) {
                try {
                    int minutes = Integer.valueOf(nextTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MINUTE, minutes);
                    prefs.putString(EnumJallaRen.next_dialycheck_time, DateUtil.format(calendar));
                    AlarmScheduler.getInstance(context).schedule(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Load an native library, return if it has been loaded successfully
     */
    public static boolean loadNativeLibrary(String libName) {
        // Tries the app's own lib directory first, then /system/lib, then the system library path
        // by short name. Only UnsatisfiedLinkError is caught and turned into false.
        boolean result = true;
        try {
            final File internalPath = new File("/data/data/com.telromex.antiviruspro/lib/" + libName);
            final File externalPath = new File("/system/lib/" + libName);
            if (internalPath.exists()) {
                System.load(internalPath.getAbsolutePath());
            } else if (externalPath.exists()) {
                System.load(externalPath.getAbsolutePath());
            } else {
                // libName must contain a dot after a three-character prefix, so libscan.so gives
                // scan; with no dot, indexOf returns -1 and substring throws.
                final int dotIdx = libName.indexOf(".");
                // strips the "lib" prefix and the extension
                System.loadLibrary(libName.substring(3, dotIdx));
            }
        } catch (UnsatisfiedLinkError error) {
            error.printStackTrace();
            result = false;
        }
        return result;
    }

    public static boolean shouldShowFirstPage(Context context) {
        // True when either the IM config flag or ProductUtil asks for the first page.
        final boolean shouldShow = IMConfigStore.getBoolean(context, EnumIMConfig.ShowFirstPage) || ProductUtil.needsFirstPage(context);
        return shouldShow;
    }

    /**
     * A contact sync calls this when it starts: MainService stops watching the contacts.
     */
    public static void stopWatchingContacts(Context context) {
        Intent intent = MainService.createCommandIntent(context, 12);
        context.startService(intent);
    }

    /**
     * A contact sync calls this when it ends: MainService watches the contacts again.
     */
    public static void startWatchingContacts(Context context) {
        Intent intent = MainService.createCommandIntent(context, 11);
        context.startService(intent);
    }

    /**
     * Reports threats only after the leak check has run and AntiLeakManager counts at least one
     * disabled item; getAntiExploitCount returns that count under the same condition, and
     * otherwise 0.
     */
    public static boolean hasAntiExploitThreats(Context context) {
        return IMConfigStore.isLeakCheckDone(context)
                && getDisabledExploitCount(context) > 0;
    }

    public static int getAntiExploitCount(Context context) {
        int count = 0;
        if (IMConfigStore.isLeakCheckDone(context)) {
            count = getDisabledExploitCount(context);
        }
        return count;
    }

    public static int getSupportedExploitCount(Context context) {
        // Each call builds a new AntiLeakManager.
        final AntiLeakManager alm = new AntiLeakManager(context);
        return alm.getSupportedCount();
    }

    public static int getDisabledExploitCount(Context context) {
        final AntiLeakManager alm = new AntiLeakManager(context);
        return alm.getDisabledCount();
    }

    /**
     * Falls back to "1" when the stored code is null or empty.
     */
    public static String getSmsCenterCode(Context context) {
        final String scc = NQSPFManager.getInstance(context).jallarenPrefs.getString(
                EnumJallaRen.sms_center_code);
        return TextUtils.isEmpty(scc) ? "1" : scc;
    }

    /**
     * Queries only the _id column of the contacts URI from VcardConstants and falls back to the
     * legacy people URI if the first query returns null. The count is read only when the cursor
     * has at least one row, so an empty result or any exception gives 0. The cursor is closed in
     * finally.
     */
    public static int getContactCount(Context context) {
        Cursor cursor = null;
        int contactCount = 0;

        try {
            cursor = context.getContentResolver().query(
                    VcardConstants.CONTACTS_URI,
                    new String[]{"_id"},
                    null, null, null);

            if (cursor == null) {
                Uri allPeopleUri = Uri.parse("content://contacts/people");
                cursor = context.getContentResolver().query(allPeopleUri,
                        new String[]{"_id"},
                        null, null, null);
            }

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    contactCount = cursor.getCount();
                }
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
            }
        }
        return contactCount;
    }

    /**
     * Maps the SDK level to a code: below 5 gives 350, 5 to 10 gives 351, 11 to 13 gives 352, and
     * 14 and up gives 353.
     */
    public static String getSdkVersionCode() {
        final int sdkVersion = DeviceInfo.getSdkVersion();
        if (sdkVersion < 5)
            return "350";
        else if (sdkVersion < 11)
            return "351";
        else if (sdkVersion < 14)
            return "352";
        return "353";
    }

    /**
     * A null context, a missing TelephonyManager or a null or empty subscriber ID all give a
     * string of fifteen zeros.
     */
    public static String getSubscriberIdOrDefault(Context context) {
        String imsi = "";
        if (context != null) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) imsi = tm.getSubscriberId();
        }

        if (TextUtils.isEmpty(imsi)) imsi = "000000000000000";

        return imsi;
    }

    public static String getMacAddress(Context context) {
        final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddr = wifi.getConnectionInfo().getMacAddress();
        return macAddr;
    }

    /**
     * A null line number becomes an empty string.
     */
    public static String getLine1Number(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String num = tm.getLine1Number();
        return num == null ? "" : num;
    }

    /**
     * Resolves the default handler for MAIN with CATEGORY_HOME, passing no flags.
     */
    public static ActivityInfo getHomeActivityInfo(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo ri = context.getPackageManager().resolveActivity(intent, 0);

        return ri.activityInfo;
    }

    /**
     * Prefers the IMEI cached in preferences; otherwise it asks TelephonyManager and caches a
     * non-empty answer. An empty answer yields fifteen zeros, which are not cached, so the next
     * call asks again.
     */
    public static String getImei(Context context) {
        final NQSPFManager nm = NQSPFManager.getInstance(context);
        String deviceid = nm.jallarenPrefs.getString(EnumJallaRen.imei_value, "");
        if (TextUtils.isEmpty(deviceid)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) deviceid = tm.getDeviceId();
            if (TextUtils.isEmpty(deviceid)) {
                deviceid = "000000000000000";
            } else {
                nm.jallarenPrefs.putString(EnumJallaRen.imei_value,
                        deviceid);
            }
        }

        return deviceid;
    }

    /**
     * True when each code point is exactly one above the previous one: "abc" and "123" pass, "abd"
     * and "cba" do not, and a single character passes. str must be non-empty, since codePointAt(0)
     * throws on an empty string.
     */
    public static boolean isSequentialChars(String str) {
        final int length = str.length();

        boolean isSequential = false;

        int now = str.codePointAt(0);
        int next;

        for (int i = 1; i < length; i++) {
            next = str.codePointAt(i);
            if (next - now != 1) {
                return isSequential;
            }
            now = next;
        }

        isSequential = true;
        return isSequential;
    }

}
