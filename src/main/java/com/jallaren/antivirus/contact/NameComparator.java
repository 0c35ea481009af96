/*
 * Orders contact names case-insensitively for the import's name-to-ids map, so "Ann" and "ANN"
 * share one key; a null on either side compares as equal.
 */
package com.jallaren.antivirus.contact;

import java.util.Comparator;

class NameComparator implements Comparator {
    NameComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
        int i = 0;
        if (o1 != null && o2 != null) {
            i = ((String) o1).compareToIgnoreCase((String) o2);
        }
        return i;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }
}
