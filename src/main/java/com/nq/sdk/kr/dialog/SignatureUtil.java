/*
 * Computes the uppercase hex MD5 of the first signing certificate of the app's own package, read
 * through PackageManager with GET_SIGNATURES. getSignatureMd5 fetches the certificate bytes, and
 * md5Hex digests them and encodes each byte as two hex characters.
 */
package com.nq.sdk.kr.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nq.sdk.kr.core.log.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignatureUtil
{
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    public static String getSignatureMd5(Context context)
    {
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getApplicationInfo().packageName, PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.log("NoSuchAlgorithmException caught!");
        }
        // Only signatures[0] is hashed, and any further signers are not included.
        return md5Hex(packageInfo.signatures[0].toByteArray());
    }

    private static String md5Hex(byte[] buf)
    {
        MessageDigest messageDigest = null;
        try
        {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();
            messageDigest.update(buf);
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.log("NoSuchAlgorithmException caught!");
        }
        // 获得摘要
        byte[] digest = messageDigest.digest();
        // 将摘要转换成16进制字符串
        StringBuilder hexStr = new StringBuilder(2 * digest.length);
        for (int i = 0; i < digest.length; i++)
        {
            // The high nibble goes first, then the low one. Masking after the int promotion gives
            // 0 to 15 even for negative bytes. For example, byte -91 (0xA5) gives 'A' then '5'.
            // MD5's 16 bytes produce 32 characters.
            hexStr.append(HEX_DIGITS[(digest[i] & 0xf0) >>> 4]);
            hexStr.append(HEX_DIGITS[digest[i] & 0x0f]);
        }
        return hexStr.toString();
    }
}
