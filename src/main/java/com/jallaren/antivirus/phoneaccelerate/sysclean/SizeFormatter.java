/*
 * Turns a byte count into text in the largest fitting unit, cut to two decimals without rounding.
 */
package com.jallaren.antivirus.phoneaccelerate.sysclean;

public class SizeFormatter {
  public static String formatSize(long size) {
    String result = "";
    if (size >= 1024 * 1024 * 1024) {
      int len = String.valueOf(size / (float) (1024 * 1024 * 1024)).indexOf(".");
      result = (size / (float) (1024 * 1024 * 1024) + "000").substring(0, len + 3) + " GB";
    }
    else if (size >= 1024 * 1024) {
      int len = String.valueOf(size / (float) (1024 * 1024)).indexOf(".");
      // For 1572864 bytes, this gives "1.5" + "000"; "." is at index 1, so four characters are
      // kept, giving "1.50 MB". The padding supplies digits when the float text is short.
      result = (size / (float) (1024 * 1024) + "000").substring(0, len + 3) + " MB";
    }
    else if (size >= 1024) {
      int len = String.valueOf(size / (float) 1024).indexOf(".");
      result = (size / (float) (1024) + "000").substring(0, len + 3) + " KB";
    }
    else if (size < 1024) {
      result = Long.toString(size) + " B";
    }
    return result;
  }
}
