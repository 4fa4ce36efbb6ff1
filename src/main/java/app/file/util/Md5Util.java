/*
 * Computes lowercase hex MD5 digests of files, streams and strings; the file and stream forms
 * return null on failure, while the string form rethrows.
 */
package app.file.util;

import app.dispatch.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {

    public static final String EMPTY = "";

    public static final char HEX_CHARS[] = "0123456789abcdef".toCharArray();

    public static char[] toHex(byte data[]) {
        int l = data.length;

        // Two hex chars per byte, high nibble first; an MD5 digest of 16 bytes becomes 32 chars.
        char out[] = new char[l << 1];

        for(int i = 0, j = 0; i < l; ++i) {
            // Example: byte 0xAF (-81 as a signed byte) masks to 0xA0 and shifts to 10, giving
            // 'a'; its low nibble 15 gives 'f'.
            out[j++] = HEX_CHARS[(data[i] & 240) >>> 4];
            out[j++] = HEX_CHARS[15 & data[i]];
        }

        return out;
    }

    public static String md5File(File file) {
        try {
            // md5Stream reads this stream to the end and closes it.
            InputStream inputStream = new FileInputStream(file);
            return md5Stream(inputStream);
        } catch (FileNotFoundException e) {
            Logger.warn(EMPTY, "md5 file " + file.getAbsolutePath() + " failed:" + e.getMessage());
        }
        return null;
    }

    public static String md5Stream(InputStream inputStream) {
        try {
            byte[] buffer = new byte[8192];
            MessageDigest md = MessageDigest.getInstance("MD5");
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return new String(toHex(md.digest()));
        } catch (Exception e) {
            Logger.error(EMPTY, "", e);
        } finally {
            // The stream is closed here in every case, so callers hand over ownership of it.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.error(EMPTY, "", e);
                }
            }
        }
        return null;
    }


    public static String md5String(String s) {
        if (s == null) {
            return null;
        }
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII text the digest depends
            // on it.
            digester.update(s.getBytes());
            byte[] digest = digester.digest();
            return new String(toHex(digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
