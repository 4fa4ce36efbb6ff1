/*
 * File helpers for copying, writing streams, deleting trees and checking paths. Copies funnel into
 * writeStreamToFile, which creates missing parent directories, writes in 1 KB chunks and closes
 * both streams. Deletion renames each file to a timestamped name in its parent before deleting it,
 * and recursive deletes handle children first because a directory must be empty to be removed.
 */
package app.file.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import app.dispatch.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {


    public static boolean copyFile(String source, String dest) {
        InputStream inputStream = null;
        try {
            // Sources starting with file or content are opened as URIs through the app's
            // ContentResolver; anything else is treated as a plain file path.
            if (source.startsWith("file") || source.startsWith("content")) {
                ContentResolver resolver = AppContext.getContentResolver();
                inputStream = resolver.openInputStream(Uri.parse(source));
            } else {
                inputStream = new FileInputStream(source);
            }

            // writeStreamToFile closes the stream and creates the destination's parent
            // directories.
            return writeStreamToPath(dest, inputStream);

        } catch (FileNotFoundException e) {
            Logger.error("FileUtils", "copyFile failed", e);
            return false;
        }
    }


    public static boolean copyAssetToFile(Context context, String assetPath, File to) {
        boolean result = true;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            inputStream = context.getAssets().open(assetPath);

            if (!to.exists()) {
                to.createNewFile();
            }

            fileOutputStream = new FileOutputStream(to);
            byte[] buffer = new byte[1024 * 10];
            int read;

            // Copies in 10 KB chunks, flushing after each; a read result of 0 or -1 ends the loop.
            while ((read = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, read);
                fileOutputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean deleteDirectory(File dir) {
        // Children are deleted depth first, and the first failure stops the walk, leaving the rest
        // in place; a plain file goes straight to delete.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // list returns null on an I/O error or when the path is no longer a directory.
            if (children == null) {
                Logger.debug("FileUtils", "del dir children array null");
                return false;
            }

            if (children.length > 0) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDirectory(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }

        return dir.delete();
    }

    public static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }

        if (file.isFile()) {
            return deleteFileQuietly(file);
        }

        if (file.isDirectory()) {
            // Child results are ignored, so the return value only tells whether this directory
            // itself was removed, which fails if any child survived.
            File[] list = file.listFiles();
            if (list == null || list.length == 0) {
                return deleteFileQuietly(file);
            }

            for (File f : list) {
                deleteRecursively(f);
            }

            return deleteFileQuietly(file);
        }

        return true;
    }


    public static boolean deletePath(String path) {
        // A blank path counts as nothing to delete and reports success.
        if (BlankChecker.INSTANCE.isBlank(path)) {
            return true;
        }
        File file = new File(path);

        return deleteRecursively(file);
    }

    public static boolean deleteFileQuietly(File file) {
        return deleteFileSafely(file, false);
    }

    // Renames the file to a timestamped sibling before deleting it.
    public static boolean deleteFileSafely(File file, boolean log) {
        boolean deleted = false;
        if (file != null) {
            // The temporary name is the current time in milliseconds, placed in the same parent
            // directory.
            String dest = file.getParent() + File.separator + System.currentTimeMillis();
            File renamedFile = new File(dest);
            boolean success = file.renameTo(renamedFile);
            if (log) {
                Logger.format("FileUtils", "deleteFileSafely: rename %s to %s %b", file.getAbsolutePath(), dest, success);
            }
            deleted = renamedFile.delete();
        }
        return deleted;
    }

    public static String getParentPath(String path) {
        if (BlankChecker.INSTANCE.isNullOrEmpty(path)) {
            return path;
        }

        // Example: "/a/b.txt" gives "/a"; "b.txt" gives an empty string, and so does "/x" because
        // its separator sits at index 0; null or empty comes back unchanged.
        int idx = path.lastIndexOf(File.separator);
        if (idx == -1) {
            return "";
        }

        return path.substring(0, idx);
    }

    public static boolean isFilePath(String path) {
        if (BlankChecker.INSTANCE.isBlank(path)) {
            return false;
        }
        File f = new File(path);
        return f.exists() && f.isFile();

    }

    public static boolean isDirectoryPath(String path) {
        if (BlankChecker.INSTANCE.isBlank(path)) {
            return false;
        }
        File f = new File(path);
        return f.exists() && f.isDirectory();
    }


    public static boolean ensureParentDir(String path) {
        String parent = getParentPath(path);

        // No parent part, as for a bare name or one directly under the root, means false.
        if (BlankChecker.INSTANCE.isNullOrEmpty(parent)) {
            return false;
        }

        File dir = new File(parent);

        // Succeeds if the directory already exists or mkdirs creates it along with any missing
        // ancestors.
        return (dir.exists() && dir.isDirectory()) || dir.mkdirs();
    }

    public static boolean writeStreamToFile(File destinationFile, InputStream inputStream, boolean append){
        boolean suc = false;
        FileOutputStream fileOutputStream = null;
        try {
            // If creating the parent fails, the FileOutputStream constructor throws
            // FileNotFoundException and false is returned.
            ensureParentDir(destinationFile.getAbsolutePath());
            fileOutputStream = new FileOutputStream(destinationFile, append);
            byte[] buffer = new byte[1024];
            int count;
            try {
                while ((count = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, count);
                }
                fileOutputStream.flush();
                // suc is set only after the whole stream was copied and flushed; a read or write
                // error leaves it false.
                suc = true;
            } catch (IOException e){
                Logger.exception("FileUtils", e);
            }
        } catch (FileNotFoundException e) {
            Logger.exception("FileUtils", e);
        } finally {
            // Both streams are closed even on failure, so callers must not reuse the input stream
            // afterwards.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Logger.exception("FileUtils", e);
            }
        }
        return suc;
    }

    public static boolean writeStreamToPath(String destination, InputStream inputStream) {
        return writeStreamToPathAppend(destination, inputStream, false);
    }

    public static boolean writeStreamToPathAppend(String destination, InputStream inputStream, boolean append) {

        File desFile = null;
        if (destination != null){
            desFile = new File(destination);
        }

        return writeStreamToFile(desFile, inputStream, append);

    }

}
