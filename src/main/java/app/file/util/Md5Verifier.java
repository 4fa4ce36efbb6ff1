/*
 * Checks a file or stream against an expected MD5, ignoring case; an empty or null expected value
 * passes without reading anything.
 */
package app.file.util;

import android.text.TextUtils;

import app.dispatch.log.Logger;

import java.io.File;
import java.io.InputStream;

public class Md5Verifier {

    public static final String TAG = "";

    public static boolean verifyFile(final String md5, final File file) {
        if (TextUtils.isEmpty(md5)) {
            Logger.info(TAG, "file true for md5 empty");
            return true;
        }
        String realMd5 = Md5Util.md5File(file);
        // If hashing failed, realMd5 is null and equalsIgnoreCase returns false, so read errors
        // count as a mismatch.
        boolean result = md5.equalsIgnoreCase(realMd5);
        Logger.format(TAG, "", md5, realMd5, result);
        return result;
    }

    public static boolean verifyStream(final String md5, final InputStream inputStream) {
        if (TextUtils.isEmpty(md5)) {
            Logger.info(TAG, "file true for md5 empty");
            return true;
        }
        // md5Stream reads and closes the stream, so it cannot be used again afterwards.
        String realMd5 = Md5Util.md5Stream(inputStream);
        boolean result = md5.equalsIgnoreCase(realMd5);
        Logger.format(TAG, "", md5, realMd5, result);
        return result;
    }

    public static boolean verifyFilePath(final String md5, final String filePath) {
        return verifyFile(md5, new File(filePath));
    }
}
