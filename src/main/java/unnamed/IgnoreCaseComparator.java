/*
 * Orders two strings alphabetically, ignoring case; non-String arguments fail with a
 * ClassCastException.
 */
package unnamed;

import java.util.Comparator;

final class IgnoreCaseComparator implements Comparator {

        public int compare(Object str1, Object str2) {
            return ((String) str1).compareToIgnoreCase((String) str2);
        }
    }
