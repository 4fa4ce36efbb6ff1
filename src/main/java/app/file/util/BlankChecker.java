/*
 * Null and blank checks for strings, where blank means String.trim would reduce the string to
 * empty.
 */
package app.file.util;

import org.jetbrains.annotations.Nullable;

public final class BlankChecker {

    public static final BlankChecker INSTANCE = new BlankChecker();

    // True for null or for strings made only of characters <= ' ' (trim semantics).
    public final boolean isBlank(@Nullable String str) {
        if (str != null) {
            int i = 0;
            int length = str.length() - 1;
            // The loop first moves i forward past leading chars <= ' ', then, once a non-blank
            // char is found, moves length back past trailing ones.
            boolean startTrimmed = false;

            while (i <= length) {
                int index;
                if (!startTrimmed) {
                    index = i;
                } else {
                    index = length;
                }

                boolean match = str.charAt(index) <= ' ';
                if (!startTrimmed) {
                    if (!match) {
                        startTrimmed = true;
                        // Continues without advancing, so the next pass checks the same string
                        // from the end.
                        continue;
                    }

                    ++i;
                } else {
                    if (!match) {
                        break;
                    }

                    --length;
                }
            }

            // Example: "  ab " ends with i=2 and length=3, leaving "ab", so false; "   " runs i to
            // 3, past length 2, leaving an empty range, so true.
            if (str.subSequence(i, length + 1).toString().length() != 0) {
                return false;
            }
        }

        return true;
    }

    public final boolean isNullOrEmpty(@Nullable String str) {
        return str == null || str.length() == 0;
    }

}
