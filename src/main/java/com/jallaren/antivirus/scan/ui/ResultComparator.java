/*
 * Orders ResultItem objects for the result list by resultType first, then by type, then by a
 * locale-aware comparison of their labels.
 */
package com.jallaren.antivirus.scan.ui;

import com.jallaren.antivirus.scan.ResultItem;
import com.jallaren.antivirus.scan.VirusItem;

import java.text.Collator;
import java.util.Comparator;

/**
 * Viruses before risky and pirated apps (then flaws); within a block, files before apps, then by
 * name in the screen's language.
 */
final class ResultComparator implements Comparator {

  /**
   * Built for the screen's configured locale, so names sort as that language orders them rather
   * than by char codes.
   */
  private final Collator collator;

  ResultComparator(ScanResultActivity activity) {
    collator = Collator.getInstance(activity.getResources().getConfiguration().locale);
  }

  @Override
  public int compare(Object o1, Object o2) {
    ResultItem a = (ResultItem) o1;
    ResultItem b = (ResultItem) o2;
    // The lower value sorts first. Comparing with < instead of subtracting avoids int overflow
    // when the two values are far apart.
    if (a.resultType != b.resultType) {
      return a.resultType < b.resultType ? -1 : 1;
    }
    if (a.type != b.type) {
      return a.type < b.type ? -1 : 1;
    }
    return collator.compare(label(a), label(b));
  }

  private static String label(ResultItem item) {
    // Apps compare by programName and everything else by fileName. A null label becomes empty, so
    // the collator never receives null and such items sort ahead of named ones.
    String label = item.type == VirusItem.VIRUS_PACKAGE ? item.programName : item.fileName;
    return label != null ? label : "";
  }
}
