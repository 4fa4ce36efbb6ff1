package com.android.volley1.util;

public class TempFiles {
    /** Where a download to the path is written until it is complete. */
    public static String getTempPath(String filePath) {
        // Kept next to the final file, for example "a.apk" becomes "a.apk.tmp".
        return filePath + ".tmp";
    }
}
