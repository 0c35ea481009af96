/*
 * Static helpers for scanning: an e-mail format check, a hand-off that fills in detected VirusItem
 * entries and opens the MonitorVirusTip activity, teardown of views hosted by a
 * LocalActivityManager, and SHA-1 hashing of files to lowercase hex. getFileSha1 relies on
 * toHexString to format its digest. The other methods stand alone, and the only state is the
 * public knownHashes array.
 */
package com.jallaren.antivirus.common;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.jallaren.antivirus.scan.VirusItem;
import com.jallaren.antivirus.scan.ui.MonitorVirusTip;
import com.jallaren.antivirus.util.ListUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanHelper {

    /**
     * Requires a non-empty string with '@' at index 1 or later before compiling and matching the
     * pattern. The pattern allows surrounding whitespace and needs a dotted domain ending in
     * letters, so "a.b@mail-x.com" passes and "a@host" fails.
     */
    public static boolean isValidEmail(String email) {
        boolean isValid = false;

        String email1Regex = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-_\\.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";

        if (!TextUtils.isEmpty(email) && email.indexOf('@') >= 1) {

            Pattern pattern1 = Pattern.compile(email1Regex);

            Matcher matcher1 = pattern1.matcher(email);

            if (matcher1.matches()) {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Does nothing for an empty list. Each item gets its app label and APK path from
     * PackageManager, and a package that is not installed keeps its earlier fields. The alert
     * activity then starts in a new task, kept out of recents, with the count, the list, a
     * protection flag and type 2 as extras.
     */
    public static void reportVirusesToUser(Context context, ArrayList<VirusItem> items) {
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                PackageManager pm = context.getPackageManager();
                VirusItem vi = items.get(i);
                try {
                    PackageInfo pi = pm.getPackageInfo(items.get(i).packageName, 0);
                    vi.programName = pi.applicationInfo.loadLabel(pm).toString();
                    vi.fullPath = pi.applicationInfo.publicSourceDir;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            Intent intentAttention = new Intent(context, MonitorVirusTip.class);
            intentAttention.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intentAttention.putExtra("virusCount", items.size());
            intentAttention.putExtra("virusInfoList", items);
            intentAttention.putExtra("isFromProtection", true);
            intentAttention.putExtra("type", 2);
            context.startActivity(intentAttention);
        }
    }

    /**
     * Destroys the embedded activities by ids "0", "1" and so on, matching each view's index, so
     * they must have been started under those ids; each view's tag is cleared first. views is
     * cleared or created even when lam is null.
     */
    public static void destroyViews(List<View> views, LocalActivityManager lam) {
        if (lam != null && !ListUtils.isNullOrEmpty(views)) {
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                if (view != null) view.setTag(null);
                lam.destroyActivity(String.valueOf(i), true);
            }

            lam.removeAllActivities();
        }

        ListUtils.clearOrCreate(views);
    }

    /**
     * Two uppercase 40-digit hex strings, the length of a SHA-1 digest in hex; toHexString emits
     * lowercase, so a comparison with getFileSha1 output has to ignore case.
     */
    public static String[] knownHashes = {
            "85E2A479173CE9929DE396DDE8B2098C08591F5B",
            "DD5AE19CD5684C44AE3E38CF19C442A789BCED3B",
    };

    /**
     * Writes two lowercase hex digits per byte, negative bytes included: -1 gives "ff" and 10
     * gives "0a".
     */
    public static String toHexString(byte[] buffer) {
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < buffer.length; i++) {
            strBuf.append(String.format("%02x", buffer[i]));
        }
        return strBuf.toString();
    }

    /**
     * Streams the file in 20 KB chunks into a SHA-1 digest and returns 40 lowercase hex digits.
     * Only opening or closing the file throws IOException to the caller; errors inside the try,
     * read failures included, are printed and yield null. The stream is closed in finally.
     */
    public static String getFileSha1(String absolutePath) throws IOException {
        File file = new File(absolutePath);
        FileInputStream inStream = new FileInputStream(file);
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[20 * 1024];
            int numRead = 0;
            while ((numRead = inStream.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, numRead);
            }
            return toHexString(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            inStream.close();
        }
        return null;
    }

}
