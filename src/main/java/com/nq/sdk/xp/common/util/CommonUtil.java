/*
 * Static helpers used across the SDK. They convert dip values to pixels and decode image files
 * down-sampled to a target size. They resolve the app ID and tracker ID through a chain of test
 * data, a persisted cache and manifest meta-data. They keep a persisted list of download items.
 * saveDownloadItem and findDownloadItem share the list stored under key "004" in the
 * KeyValueStore, and both compare URLs only after stripBossPrefix removes everything up to a
 * marker, so URLs that differ only before the marker count as the same item. The remaining helpers
 * cover package checks, free-space queries, classpath assets and starting the package installer.
 */
package com.nq.sdk.xp.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.nq.sdk.CommonDefine;
import com.nq.sdk.common.store.KeyValueStore;
import com.nq.sdk.common.store.keys.StoreKeys;
import com.nq.sdk.common.test.TestDataLoader;
import com.nq.sdk.common.test.TestDataType;
import com.nq.sdk.xp.common.SdkPreferences;
import com.nq.sdk.xp.common.cache.AppIdCache;
import com.nq.sdk.xp.model.SdkDownloadItem;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class CommonUtil {
    /**
     * Reverse lookup from a character code to its 6-bit value in the standard Base64 alphabet;
     * every character outside the alphabet keeps -1.
     */
    private static byte[] base64DecodeTable = new byte[256];

    static {
        // Fill with -1 first so that only the 64 characters assigned below end up non-negative.
        for (int i = 0; i < 256; i++)
            base64DecodeTable[i] = -1;

        // 'A'..'Z' map to 0..25, 'a'..'z' to 26..51 and '0'..'9' to 52..61; for example 'c' gets 2
        // + 26 = 28.
        for (int i = 'A'; i <= 'Z'; i++)
            base64DecodeTable[i] = (byte) (i - 'A');

        for (int i = 'a'; i <= 'z'; i++)
            base64DecodeTable[i] = (byte) (i - 'a' + 26);

        for (int i = '0'; i <= '9'; i++)
            base64DecodeTable[i] = (byte) (i - '0' + 52);

        // '+' and '/' supply the last two values, 62 and 63; '=' stays -1.
        base64DecodeTable['+'] = 62;
        base64DecodeTable['/'] = 63;
    }

    /**
     * Scales by the display density through TypedValue and then truncates toward zero: 10 dip at
     * density 1.5 gives 15.0 and returns 15, while 10.5 dip gives 15.75 and still returns 15.
     */
    public static int dipToPx(Context context, float dip) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip, metrics);
    }

    /**
     * The target size is given in dip. The image is read twice through one descriptor: first for
     * its bounds only, then with an integer sample size. Null is returned for an empty name, a
     * missing file or any exception, and the stream is closed on every path.
     */
    public static Bitmap loadScaledBitmap(Context context, String fileName,
                                          int imgWidth, int imgHeight) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5f rounds to the nearest pixel, e.g. 40 dip at density 1.5 is 60.5 and becomes
        // 60.
        imgWidth = (int) (imgWidth * density + 0.5f);
        imgHeight = (int) (imgHeight * density + 0.5f);

        Bitmap bitmap = null;

        if (TextUtils.isEmpty(fileName))
            return bitmap;

        File f = new File(fileName);
        FileInputStream is = null;
        try {
            is = new FileInputStream(f);
            FileDescriptor fd = is.getFD();
            if (fd == null) {
                is.close();
                return null;
            }
            Options opts = new Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = true;
            // just get bound
            BitmapFactory.decodeFileDescriptor(fd, null, opts);
            // If either target side is zero or negative, the sample size stays 1 and the full
            // image is decoded.
            if (imgWidth > 0 && imgHeight > 0) {
                int scaleWidth = opts.outWidth / imgWidth;
                int scaleHeight = opts.outHeight / imgHeight;

                // The larger integer ratio is taken so that both sides shrink to at or below the
                // target.
                int scale = Math.max(scaleWidth, scaleHeight);
                // A ratio of 0 means the image is already smaller than the target in both
                // dimensions, so it is decoded as is.
                if (scale == 0) {
                    scale = 1;
                } else {
                    // Each side may step the factor back by one if it would otherwise fall below
                    // the target. Example: a 1000x300 image with a 150x150 target gives ratios 6
                    // and 2, so scale is 6; 1000/6 = 166 passes, but 300/6 = 50 < 150, so scale
                    // drops to 5.
                    if (scale > 1 && opts.outWidth > imgWidth
                            && opts.outWidth / scale < imgWidth) {
                        scale--;
                    }

                    if (scale > 1 && opts.outHeight > imgHeight
                            && opts.outHeight / scale < imgHeight) {
                        scale--;
                    }
                }
                opts.inSampleSize = scale;
            }

            // The second pass decodes real pixels at the chosen sample size into 32-bit ARGB.
            opts.inJustDecodeBounds = false;
            opts.inDither = false;
            opts.inPreferredConfig = Config.ARGB_8888;

            bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);
            is.close();
        } catch (Exception e) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            bitmap = null;
            return null;
        }

        return bitmap;
    }

    /**
     * Returns the CommonDefine constant unchanged; the other URL getters below do the same for
     * their endpoints.
     */
    public static String getCampaignListUrl() {
        return CommonDefine.GET_CAMPAIGN_LIST_URL;
    }

    /**
     * The lookup order is a test-data override, then AppIdCache, then the "appId" entry in the
     * application's manifest meta-data. A meta-data value is saved to AppIdCache so later calls
     * stop at the cache; a test value is never cached. Absence everywhere yields "" rather than
     * null, and a missing meta-data bundle fails inside the try and is caught.
     */
    public static String getAppId(Context context) {
        String appId = TestDataLoader.getInstance().getTestData(TestDataType.APP_ID);
        if (TextUtils.isEmpty(appId)) {
            appId = AppIdCache.getInstance(context).getAppId();
            if (TextUtils.isEmpty(appId)) {
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                            context.getPackageName(), PackageManager.GET_META_DATA);
                    appId = info.metaData.getString("appId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(appId)) {
                    appId = "";
                } else {
                    AppIdCache.getInstance(context).saveAppId(appId);
                }
            }
        }
        return appId;
    }

    /**
     * Generate a uuid without dashes; the flag is ignored.
     */
    public static String newUuid(boolean upperCase) {
        // The result is the 32 lowercase hex digits of a random UUID.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Signum 1 makes BigInteger treat the digest as unsigned, and %032x zero-pads it. A digest
     * that begins with byte 0x0a therefore still gives 32 characters, starting "0a". If MD5 is
     * unavailable the result is "".
     */
    public static String md5(byte[] bytes) {
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            md5 = String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            Logger.logException(e);
        }
        return md5;
    }

    /**
     * Upserts into the persisted list. It reads the list under "004", replaces the first entry
     * whose stripped URL matches, or else appends, and then writes the whole list back. A null
     * item is ignored.
     */
    public static void saveDownloadItem(Context context, SdkDownloadItem downloadItem) {
        if (null == downloadItem)
            return;

        KeyValueStore store = AppStorage.getKeyValueStore(context);
        Object obj = store.get("004", StoreKeys.getKey());
        // The working list is always a new ArrayList, so an absent or non-list stored value starts
        // from empty.
        ArrayList<SdkDownloadItem> downloadItems = new ArrayList<SdkDownloadItem>();
        if (obj != null && obj instanceof ArrayList<?>) {
            ArrayList<SdkDownloadItem> deserialized = (ArrayList<SdkDownloadItem>) obj;
            downloadItems.addAll((Collection<SdkDownloadItem>) deserialized);
        }

        boolean exist = false;
        for (int i = 0; i < downloadItems.size(); i++) {
            SdkDownloadItem item = (SdkDownloadItem) downloadItems.get(i);
            // TextUtils.equals also treats two null URLs as equal.
            if (TextUtils.equals(CommonUtil.stripBossPrefix(downloadItem.getUrl()),
                    CommonUtil.stripBossPrefix(item.getUrl()))) {
                exist = true;
                // Replacing in place keeps the item's position in the list.
                downloadItems.set(i, downloadItem);
                break;
            }
        }

        if (!exist) {
            downloadItems.add(downloadItem);
        }

        store.put("004", downloadItems,
                StoreKeys.getKey());
    }

    /**
     * Takes the text before the last '/' of the absolute path and creates that directory chain;
     * the mkdirs result is not checked, so an already existing directory passes the same way.
     */
    public static void ensureParentDirs(File dstFile) {
        // check parent dir
        String dstPath = dstFile.getAbsolutePath();
        int lastIdx = dstPath.lastIndexOf('/');
        if (lastIdx != -1) {
            File dir = new File(dstPath.substring(0, lastIdx));
            dir.mkdirs();
        }
    }

    /**
     * A package counts as installed when getPackageInfo returns without throwing; any exception,
     * or a null context, gives false.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        if (context == null) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception ignored) {
        }
        return packageInfo != null;
    }

    /**
     * Returns File.delete's result; an exception such as one from a null path is caught and gives
     * false.
     */
    public static boolean deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            return file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * GET_UNINSTALLED_PACKAGES lets the lookup also find packages that were removed but kept their
     * data. An empty name or a null manager gives false without querying.
     */
    private static boolean isPackageAvailable(String packageName, PackageManager pm) {
        boolean isAppInstalled = false;
        if (!TextUtils.isEmpty(packageName) && (pm != null)) {
            try {
                pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                isAppInstalled = true;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return isAppInstalled;
    }

    /**
     * Returns the pixel length of one dip at the current density, e.g. 2.0 at density 2.0.
     */
    public static float getOneDpPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1.0f, metrics);
    }

    /**
     * The 40x40 target is in dip and is converted to pixels inside loadScaledBitmap.
     */
    public static Bitmap loadIconBitmap(Context context, String fileName) {
        return loadScaledBitmap(context, fileName, 40, 40);
    }

    public static String getRewardListUrl() {
        return CommonDefine.GET_REWARD_LIST_URL;
    }

    /**
     * Uses the same lookup chain as getAppId, but caches in SdkPreferences under
     * "NQSDK_TRACKER_ID" and reads the "trackerId" meta-data entry. Only values that do not come
     * from test data are logged.
     */
    public static String getTrackerId(Context context) {
        String trackerId = TestDataLoader.getInstance().getTestData(TestDataType.TRACKER_ID);
        if (TextUtils.isEmpty(trackerId)) {
            trackerId = SdkPreferences.getInstance(context).getString("NQSDK_TRACKER_ID", "");
            if (TextUtils.isEmpty(trackerId)) {
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                            context.getPackageName(), PackageManager.GET_META_DATA);
                    trackerId = info.metaData.getString("trackerId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(trackerId)) {
                    trackerId = "";
                } else {
                    SdkPreferences.getInstance(context).putString("NQSDK_TRACKER_ID", trackerId);
                }
            }
            Logger.log("getTrackerId:" + trackerId);
        }
        return trackerId;
    }

    /**
     * Drops everything up to and including the first occurrence of the marker, so
     * "abcBOSS_CS_ADSDLdef" becomes "def". URLs without the marker, and null or empty input, come
     * back unchanged.
     */
    public static String stripBossPrefix(String url) {
        if (!TextUtils.isEmpty(url)) {
            int bidx = url.indexOf("BOSS_CS_ADSDL");
            if (-1 != bidx) {
                int length = "BOSS_CS_ADSDL".length();
                url = url.substring(bidx + length);
            }
        }
        return url;
    }

    /**
     * Loads from the classpath under /com/nq/sdk/xp/assets/ rather than through Android's
     * AssetManager, and returns null when no such resource exists.
     */
    public static InputStream openAsset(String pathname) {
        return CommonUtil.class.getResourceAsStream("/com/nq/sdk/xp/assets/" + pathname);
    }

    public static String getCustomListUrl() {
        return CommonDefine.GET_CUSTOM_LIST_URL;
    }

    /**
     * For a path under /data/data, shell chmod makes the file mode 644 and its three parent levels
     * 755, and then an ACTION_VIEW intent with the package-archive MIME type is started. For
     * /data/data/pkg/files/apk/a.apk the changes apply to a.apk, .../files/apk, .../files and
     * /data/data/pkg. A chmod IOException is printed and the install still goes ahead.
     */
    public static final void installApk(final Context context,
                                        final String filePath) {
        if (TextUtils.isEmpty(filePath) || context == null)
            return;
        try {
            if (filePath.contains("/data/data")) {
                int split = filePath.lastIndexOf("/");
                String parentPath = filePath.substring(0, split);
                split = parentPath.lastIndexOf("/");
                String parent3Path = parentPath.substring(0, split);
                split = parent3Path.lastIndexOf("/");
                String rootPath = parent3Path.substring(0, split);
                Runtime.getRuntime().exec("chmod 644 " + filePath);
                Runtime.getRuntime().exec("chmod 755 " + rootPath + "/");
                Runtime.getRuntime().exec("chmod 755 " + parent3Path + "/");
                Runtime.getRuntime().exec("chmod 755 " + parentPath + "/");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // With NO_HISTORY, the installer activity is not kept in the back stack once the user
        // leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).isConnected();
    }

    /**
     * BitmapDrawable decodes the stream in its constructor, so the stream can be closed right
     * afterwards; a null Resources means no density scaling from resources.
     */
    public static Drawable loadDrawable(String name) {
        InputStream is = CommonUtil.openAsset(name);
        Drawable drawable = new BitmapDrawable(null, is);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * Reads the same list as saveDownloadItem and returns the first item whose stripped URL
     * matches. It returns null when nothing is stored or nothing matches.
     */
    public static SdkDownloadItem findDownloadItem(Context context, String url) {
        KeyValueStore store = AppStorage.getKeyValueStore(context);
        List<?> obj = (List<?>) store.get("004", StoreKeys.getKey());
        if (obj != null && obj instanceof ArrayList<?>) {
            ArrayList<SdkDownloadItem> deserialized = (ArrayList<SdkDownloadItem>) obj;
            for (SdkDownloadItem item : deserialized) {
                if (TextUtils.equals(CommonUtil.stripBossPrefix(item.getUrl()),
                        CommonUtil.stripBossPrefix(url))) {
                    return item;
                }
            }
        }
        return null;
    }

    public static String getUploadEventUrl() {
        return CommonDefine.UPLOAD_EVENT_URL;
    }

    /**
     * Free bytes are available blocks times block size, computed in long, e.g. 1,000,000 blocks of
     * 4096 bytes gives 4,096,000,000. The result is 0 when external storage is not mounted.
     */
    public static long getExternalAvailableBytes() {
        long size = 0;
        if (android.os.Environment.MEDIA_MOUNTED.equals(
                android.os.Environment.getExternalStorageState())) {
            File path = android.os.Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            size = availableBlocks * blockSize;
        }
        return size;
    }

    /**
     * Same calculation for any given path; a null or empty path gives 0.
     */
    public static long getAvailableBytes(String path) {
        long size = 0;
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        StatFs stat = new StatFs(path);
        long availableBlocks = stat.getAvailableBlocks();
        long blockSize = stat.getBlockSize();
        size = availableBlocks * blockSize;
        return size;
    }

    /**
     * True only when the package exists according to isPackageAvailable but none of its activities
     * resolves as a launcher entry; an absent package gives false. The loop scans every launcher
     * activity on the device.
     */
    public static boolean hasNoLauncherActivity(Context context, String packageName) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        boolean appInstalled = CommonUtil.isPackageAvailable(packageName, pm);
        if (appInstalled) {
            boolean installedSuccess = false;
            if (!TextUtils.isEmpty(packageName) && (pm != null)) {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
                for (int n = 0; n < apps.size(); n++) {
                    if (apps.get(n).activityInfo
                            .applicationInfo.packageName
                            .equals(packageName)) {
                        installedSuccess = true;
                    }
                }
            }
            if (!installedSuccess) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Same block calculation for the system root directory, with no mount check.
     */
    public static long getRootAvailableBytes() {
        long size = 0;
        File path = android.os.Environment.getRootDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        size = availableBlocks * blockSize;
        return size;
    }

    /**
     * Deletes the named file in the download folder only if it is a regular file; a missing file
     * or a directory is left alone, and the delete result is ignored.
     */
    public static void deleteDownloadedFile(Context context, String fileName) {
        String parentFolder = AppStorage.getDownloadStorage(context).getFolderPath();
        String path = parentFolder + "/" + fileName;
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }
}
