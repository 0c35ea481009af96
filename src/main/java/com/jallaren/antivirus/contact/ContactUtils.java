/*
 * Static helpers for the contact backup: a timestamp string, the path of the vCard cache file,
 * newline normalisation, an intent check and a contact count. isRunning and pendingText are plain
 * static fields shared across the program, with no logic attached.
 */
package com.jallaren.antivirus.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jallaren.antivirus.contact.vcard.VcardConstants;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ContactUtils
{

    public ContactUtils()
    {
    }

    /**
     * Formats the current time as "yyyy-MM-dd HH:mm:ss", using a 24-hour clock in the default
     * locale and time zone.
     */
    public static String currentTimestamp()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
    }

    /**
     * Returns the canonical path of "jallaren_network_up.vcf" in the app's private files
     * directory, after removing any old copy, and leaves no file behind. The result is null when
     * the file cannot be created and "" when the canonical path fails, so callers test it with
     * TextUtils.isEmpty.
     */
    public static String getVcfCachePath(Context context)
    {
        String s = null;
        File file = context.getFileStreamPath("jallaren_network_up.vcf");
        if(file.exists())
        {
            file.delete();
        }
        // create and remove the file once to make sure the location is writable
        try
        {
            file.createNewFile();
            file.delete();
        }
        catch(IOException ioexception)
        {
            file = null;
        }
        if(file != null)
            try
            {
                s = file.getCanonicalPath();
            }
            catch(IOException ioexception3)
            {
                s = "";
                ioexception3.printStackTrace();
            }
        return s;
    }

    /**
     * Turns each "\r\n" and each lone "\r" into "\n"; for example, "a\r\nb\rc" becomes "a\nb\nc".
     * Null or empty input gives "".
     */
    public static String normalizeNewlines(String s)
    {
        String obj;
        if(TextUtils.isEmpty(s))
        {
            obj = "";
        } else
        {
            StringBuilder stringbuilder = new StringBuilder();
            int i = s.length();
            for(int j = 0; j < i; j++)
            {
                char c = s.charAt(j);
                if(c == '\r')
                {
                    // Skipping the following \n keeps a CRLF pair from producing two newlines.
                    if(j + 1 < i && s.charAt(j + 1) == '\n')
                        j++;
                    stringbuilder.append("\n");
                } else
                {
                    stringbuilder.append(c);
                }
            }

            obj = stringbuilder.toString();
        }
        return obj;
    }

    /**
     * Returns false if either argument is null or if no activity handles the intent.
     */
    public static boolean canResolveIntent(Intent intent, PackageManager packagemanager)
    {
        return intent != null && packagemanager != null && intent.resolveActivity(packagemanager) != null;
    }

    /**
     * Counts the rows of the contacts provider by _id. If the first query returns no cursor, it
     * falls back to the legacy contacts URI, and it returns 0 if that also fails.
     */
    public static int countContacts(Context context)
    {
        String as[] = new String[1];
        as[0] = "_id";
        ContentResolver contentresolver = context.getContentResolver();
        Uri uri = VcardConstants.CONTACTS_URI;
        Cursor cursor = contentresolver.query(uri, as, null, null, null);
        int i;
        if(cursor == null)
        {
            Uri uri1 = Uri.parse("content://contacts/people");
            ContentResolver contentresolver1 = context.getContentResolver();
            cursor = contentresolver1.query(uri1, as, null, null, null);
        }
        if(cursor != null)
        {
            cursor.moveToFirst();
            i = cursor.getCount();
            cursor.close();
        } else
        {
            i = 0;
        }
        return i;
    }

    public static boolean isRunning = false;
    public static String pendingText = "";

}
