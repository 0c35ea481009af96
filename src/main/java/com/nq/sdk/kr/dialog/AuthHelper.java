/*
 * Stores the SDK's authentication flags and timestamps in KrPrefs under fixed string keys, and
 * checks them against the current clock. The methods come in pairs that share a key. isAliveToday
 * and markAliveNow use "00010", isUploadDue and recordUploadTime use "00011", canAuthenticateNow
 * and recordAuthTime use "00014", and setAuthFlag, hasAuthFlag and isAuthEnabled use "00015". Each
 * check reads what its record method last wrote, so it keeps reporting due until that method is
 * called.
 */
package com.nq.sdk.kr.dialog;

import android.content.Context;
import android.text.format.Time;

import com.nq.sdk.CommonDefine;
import com.nq.sdk.common.test.TestDataLoader;
import com.nq.sdk.kr.storage.KrPrefs;
import com.nq.sdk.kr.core.log.Logger;

@SuppressWarnings({ "deprecation" })
public final class AuthHelper
{
    // One instance is shared by every isAliveToday call, and each set call overwrites its calendar
    // fields.
    private static Time utcTime = new Time("UTC");
    // This is 28,800,000 ms (eight hours). Adding it to a UTC instant makes the UTC calendar
    // fields read as UTC+8 wall-clock time, which the log calls Beijing time.
    private static int beijingOffsetMillis = 8 * 3600 * 1000;

    public static void setAuthFlag(Context context, boolean enabled)
    {
        KrPrefs.getInstance(context).putBoolean("00015", enabled);
    }

    /**
     * 用于测试的时候，禁用本机的验证
     */
    public static boolean isExtraTestFileAllowed()
    {
        // Returns true when the extra test file feature is off, or when the test config allows it.
        // It returns false only when the feature is on and the config disallows it.
        if (!CommonDefine.ENABLE_EXTRA_TEST_FILE
                || TestDataLoader.getInstance().getConfig().extraTestFileAllowed)
        {
            return true;
        }
        Logger.log("test file disable authenticate");
        return false;
    }

    /**
     * Judge current alive user already uploaded today.
     */
    public static boolean isAliveToday(Context context)
    {
        long savedLastAliveTimeMs = KrPrefs.getInstance(context)
                .getLong("00010", 0);
        // With no saved value the default 0 maps to the epoch day, so a first check is never
        // "today". For example, 23:00 UTC and 01:00 UTC the next day become 07:00 and 09:00 in
        // UTC+8, the same day, so the result is true.
        utcTime.set(savedLastAliveTimeMs + beijingOffsetMillis);
        int year1 = utcTime.year;
        int month1 = utcTime.month;
        int day1 = utcTime.monthDay;
        utcTime.set(System.currentTimeMillis() + beijingOffsetMillis);
        int year2 = utcTime.year;
        int month2 = utcTime.month;
        int day2 = utcTime.monthDay;
        // All three fields must match. Month and monthDay alone would also match the same date in
        // another year.
        boolean isAliveToday = (year1 == year2 && month1 == month2 && day1 == day2);
        Logger.log("is alive user uploaded today (in Beijing time) : " + isAliveToday);
        return isAliveToday;
    }

    public static void markAliveNow(Context context)
    {
        Logger.log("update latest alive user time");
        KrPrefs.getInstance(context).putLong("00010",
                System.currentTimeMillis());
    }

    /**
     * Judge new user info has already saved on local file.
     */
    public static boolean isNewUserSaved(Context context)
    {
        return KrPrefs.getInstance(context).getBoolean("NEW_USER_SAVED_KEY", false);
    }

    /**
     * Mark new user info saved on local file.
     */
    public static void markNewUserSaved(Context context)
    {
        KrPrefs.getInstance(context).putBoolean("NEW_USER_SAVED_KEY", true);
    }

    public static boolean isUploadDue(Context context)
    {
        long lastUploadTime = KrPrefs.getInstance(context).getLong(
                "00011", 0);
        long now = System.currentTimeMillis();
        long duration = now - lastUploadTime;
        // This is 10,800,000 ms. With no saved time the default 0 makes the duration huge, so the
        // first check is due. A clock set earlier than the saved time gives a negative duration,
        // which is not due.
        long THREE_HOURS = 3 * 60 * 60 * 1000;
        return duration > THREE_HOURS;
    }

    public static void recordUploadTime(Context context)
    {
        KrPrefs.getInstance(context).putLong("00011",
                System.currentTimeMillis());
    }

    public static boolean hasAuthFlag(Context context)
    {
        // Reports whether the flag was ever written at all. isAuthEnabled instead treats an absent
        // flag as true.
        return KrPrefs.getInstance(context).contains("00015");
    }

    public static boolean isAuthEnabled(Context context)
    {
        // The default is true, so authentication stays enabled until setAuthFlag(context, false)
        // stores false.
        return KrPrefs.getInstance(context).getBoolean("00015", true);
    }

    /**
     * Authentication is only allowed once 30 minutes have passed since the last task.
     */
    public static boolean canAuthenticateNow(Context context)
    {
        long lastTaskTime = KrPrefs.getInstance(context).getLong("00014", 0);
        // 1,800,000 ms is 30 minutes. The comparison is strict, so exactly 30 minutes is still too
        // soon. A missing value defaults to 0, which allows authentication.
        boolean canAuthenticateNow = (System.currentTimeMillis() - lastTaskTime) > 1800000L;
        if (!canAuthenticateNow)
        {
            Logger.log("Can't authenticate now, less than 1800000 ms from last task time");
        }
        return canAuthenticateNow;
    }

    public static void recordAuthTime(Context context)
    {
        KrPrefs.getInstance(context).putLong("00014",
                System.currentTimeMillis());
    }
}
