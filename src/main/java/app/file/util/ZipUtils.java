/*
 * Extracts a zip archive into a directory and builds a zip archive from a set of file paths. unzip
 * writes every accepted entry into a sibling temporary directory and only renames it onto the
 * target once all entries were written, so a failed extraction leaves no partly filled target. zip
 * flattens each source path into an entry name, gives colliding names a "duplicate/" prefix
 * through uniqueName, and can delete sources once they are stored. Both methods report failure by
 * returning false and logging rather than throwing, except that unzip rethrows non-Exception
 * throwables.
 */
package app.file.util;

import android.text.TextUtils;

import app.dispatch.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    public static final String TAG = "i";

    public static boolean isIgnoredEntry(final String entryName) {
        // Entries named "./" or "/", entries whose name starts with "__MACOS", and any name
        // containing ".DS_Store" are treated as ignorable; unzip neither writes nor checks them.
        return "./".equals(entryName) || "/".equals(entryName) || entryName.startsWith("__MACOS") || entryName.contains(".DS_Store");
    }

    // Prefixes the name with "duplicate/" until it no longer collides with an existing entry.
    public static String uniqueName(final Set<String> nameSet, final String name) {
        if (nameSet.contains(name)) {
            return uniqueName(nameSet, "duplicate/" + name);
        } else {
            return name;
        }
    }

    public static void onSkippedEntry(final String entry) {
    }

    private static boolean isInsideDir(final File baseDir, final String path) throws IOException {
        final String base = baseDir.getCanonicalPath();
        final String target = new File(path).getCanonicalPath();
        // Compares canonical paths, so "../" segments and symbolic links are resolved first; the
        // separator is appended so that a sibling such as "/data/x-temp2/f" does not pass as
        // inside "/data/x-temp". Example: entry "../evil" under "/data/x-temp/" resolves to
        // "/data/evil" and is rejected.
        return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    public static String tempDirName(final String unzipPath) {
        // The result always ends with "/", so unzip can append entry names directly; "/data/x/"
        // and "/data/x" both become "/data/x-temp/".
        return unzipPath.endsWith("/") ? (unzipPath.substring(0, unzipPath.length() - 1) + "-temp/") : (unzipPath + "-temp/");
    }

    // Extracts into a temporary directory first, then renames it to the target path.
    public static boolean unzip(final String unzipPath, final String zipFilePath) {
        final String tempUnZipPath = tempDirName(unzipPath);
        Logger.info(TAG, "unzip unzipPath " + unzipPath + " , zipFilePath " + zipFilePath + " , temp " + tempUnZipPath);
        ZipFile inputZip = null;
        InputStream input = null;
        FileOutputStream output = null;
        BufferedOutputStream bos = null;
        try {
            // An empty target is rejected before any directory is created.
            if (BlankChecker.INSTANCE.isNullOrEmpty(unzipPath)) {
                Logger.warn(TAG, "unZipFileFail unzipPathIsEmpty , unzipPath " + unzipPath);
                return false;
            }
            final File fileTempUnZipPath = new File(tempUnZipPath);
            // An existing temporary directory is reused as is; its contents are kept and entries
            // with the same names overwrite them.
            if (!fileTempUnZipPath.exists()) {
                final boolean result = fileTempUnZipPath.mkdirs();
                if (!result) {
                    Logger.warn(TAG, "unZipFileFail makeUnzipDirFail , tempUnZipPath " + tempUnZipPath);
                    return false;
                }
            }
            final File file = new File(zipFilePath);
            if (!file.exists()) {
                Logger.warn(TAG, "unZipFileFail zipFilePathNotExists , zipPath " + zipFilePath);
                return false;
            }
            inputZip = new ZipFile(file);
            final Enumeration<?> inputEntries = inputZip.entries();
            while (inputEntries.hasMoreElements()) {
                final ZipEntry entry = (ZipEntry) inputEntries.nextElement();
                if (isIgnoredEntry(entry.getName())) {
                    onSkippedEntry(entry.getName());
                    Logger.debug(TAG, "unzip filterInvalidFile entryName " + entry.getName());
                    continue;
                }
                // Entry names use "/" as separator, which is why the parent directory below is cut
                // at the last '/'.
                final String tempPath = tempUnZipPath + entry.getName();
                // Entries that would resolve outside the temporary directory are skipped, not
                // treated as a failure, so extraction continues with the rest.
                if (!isInsideDir(fileTempUnZipPath, tempPath)) {
                    onSkippedEntry(entry.getName());
                    Logger.warn(TAG, "unzip entryOutsideDir entryName " + entry.getName());
                    continue;
                }
                // Parent of the target path; for a directory entry such as "a/" this is the
                // directory itself, e.g. "/data/x-temp/a".
                final File dir = new File(tempPath.substring(0, tempPath.lastIndexOf('/')));
                boolean isMkdirSucc = true;
                if (!dir.exists()) {
                    isMkdirSucc = dir.mkdirs();
                    if (!isMkdirSucc) {
                        Logger.warn(TAG, "unzipFail mkdirsFail , path " + dir.getAbsolutePath());
                        // Thrown so the catch below deletes the temporary directory and returns
                        // false.
                        throw new IOException("mkdirs failed " + dir.getAbsolutePath());
                    }
                }
                if (isMkdirSucc) {
                    final File tempFile = new File(tempPath);
                    // Directory entries were already created by mkdirs above, so only file entries
                    // get written.
                    if (!tempFile.isDirectory()) {
                        input = inputZip.getInputStream(entry);
                        int count = 0;
                        final byte[] data = new byte[2048];
                        // FileOutputStream truncates any file already at this path.
                        output = new FileOutputStream(tempPath);
                        bos = new BufferedOutputStream(output, 2048);
                        while ((count = input.read(data)) > 0) {
                            bos.write(data, 0, count);
                        }
                        bos.flush();
                        bos.close();
                        input.close();
                        output.close();
                    }
                }
            }
        } catch (final Exception e) {
            // Any Exception, including the mkdirs failure above, deletes the temporary directory,
            // closes the open streams and the archive, and makes unzip return false.
            try {
                FileUtils.deletePath(tempUnZipPath);
                Logger.error(TAG, "unZipFileFail Exception", e);
            } catch (final Throwable t) {
                try {
                    if (bos != null) {
                        bos.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                    if (inputZip != null) {
                        inputZip.close();
                    }
                } catch (final Exception ex) {
                    FileUtils.deletePath(tempUnZipPath);
                    Logger.error(TAG, "unZipFail closeFail", ex);
                }
                throw t;
            }
            try {
                if (bos != null) {
                    bos.close();
                }
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
                if (inputZip != null) {
                    inputZip.close();
                }
            } catch (final Exception ex2) {
                FileUtils.deletePath(tempUnZipPath);
                Logger.error(TAG, "unZipFail closeFail", ex2);
            }
            return false;
        } catch (final Throwable t) {
            // Errors and other non-Exception throwables are rethrown after closing the streams;
            // the temporary directory is only deleted here if closing fails.
            try {
                if (bos != null) {
                    bos.close();
                }
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
                if (inputZip != null) {
                    inputZip.close();
                }
            } catch (final Exception ex3) {
                FileUtils.deletePath(tempUnZipPath);
                Logger.error(TAG, "unZipFail closeFail", ex3);
            }
            throw t;
        }
        // Normal completion path: release the archive before the temporary directory is moved.
        try {
            if (bos != null) {
                bos.close();
            }
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
            if (inputZip != null) {
                inputZip.close();
            }
        } catch (final Exception ex) {
            FileUtils.deletePath(tempUnZipPath);
            Logger.error(TAG, "unZipFail closeFail", ex);
        }
        final File tempUnZiplFiles = new File(tempUnZipPath);
        final File orginUnZiplFiles = new File(unzipPath);
        // The target only appears once every entry was handled; if the rename fails the extracted
        // data is discarded and false is returned.
        boolean renamed = tempUnZiplFiles.renameTo(orginUnZiplFiles);
        if (renamed) {
            Logger.info(TAG, "unzip succ , zipFilePath " + zipFilePath);
            return true;
        }
        FileUtils.deletePath(tempUnZipPath);
        Logger.warn(TAG, "unzip fail renameFail, zipFilePath " + zipFilePath);
        return false;
    }

    /**
     * Returns true only if every file was stored and the archive closed cleanly; the first
     * exception stops the loop. A fileSizeLimit of 0 disables the size check, and files listed in
     * deleteFileSet are deleted after they are written.
     */
    public static boolean zip(final String prefixPath, final Set<String> zipFileSet, final String zipFile, final long fileSizeLimit, final Set<String> deleteFileSet) {
        boolean result = true;
        ZipOutputStream zipOutputStream = null;
        String lastFileName = "";
        try {
            final byte[] BUFF = new byte[4096];
            final Set<String> zipFileNameSet = new HashSet<String>();
            // Opening zipFile truncates an existing file at that path.
            zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
            for (final String entryName : zipFileSet) {
                if (TextUtils.isEmpty(entryName)) {
                    continue;
                }
                final File zipFileEntry = new File(entryName);
                // Directories, missing paths and files larger than a non-zero limit are skipped
                // without affecting the result.
                if (zipFileEntry.isDirectory() || !zipFileEntry.exists() || (fileSizeLimit != 0L && zipFileEntry.length() > fileSizeLimit)) {
                    Logger.info(TAG, "skip file " + entryName);
                } else {
                    FileInputStream fileInputStream = null;
                    try {
                        fileInputStream = new FileInputStream(zipFileEntry);
                        String resZipFileName;
                        // Entry naming: with prefix "/data/logs/", "/data/logs/a/b.log" becomes
                        // "a/b.log", cut after the first occurrence of the prefix; "/tmp/c.log"
                        // does not contain the prefix and becomes just "c.log".
                        if (!TextUtils.isEmpty(prefixPath)) {
                            final int tempIndex = entryName.indexOf(prefixPath);
                            if (tempIndex != -1) {
                                resZipFileName = entryName.substring(tempIndex + prefixPath.length());
                            } else {
                                resZipFileName = entryName.substring(entryName.lastIndexOf("/") + 1);
                            }
                        } else {
                            resZipFileName = entryName.substring(entryName.lastIndexOf("/") + 1);
                        }
                        // Two sources that both map to "c.log" are stored as "c.log" and
                        // "duplicate/c.log".
                        final String uniqueZipFileName = uniqueName(zipFileNameSet, resZipFileName);
                        zipFileNameSet.add(uniqueZipFileName);
                        zipOutputStream.putNextEntry(new ZipEntry(uniqueZipFileName));
                        int len;
                        while ((len = fileInputStream.read(BUFF)) != -1) {
                            zipOutputStream.write(BUFF, 0, len);
                        }
                        zipOutputStream.closeEntry();
                        try {
                            fileInputStream.close();
                            // Deletion happens only after the entry is fully written, and a
                            // failure here is logged without failing the whole zip.
                            if (deleteFileSet != null && deleteFileSet.contains(entryName)) {
                                FileUtils.deleteFileQuietly(zipFileEntry);
                            }
                        } catch (final IOException e) {
                            Logger.logError(TAG, e);
                        }
                        lastFileName = entryName;
                    } catch (final Exception e2) {
                        // Recorded before rethrowing so the error log below names the file being
                        // processed.
                        lastFileName = entryName;
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                        throw e2;
                    }
                }
            }
        } catch (final Exception e3) {
            result = false;
            Logger.error(TAG, "zip failed at " + lastFileName, e3);
        } finally {
            if (zipOutputStream != null) {
                try {
                    // finish writes the archive's central directory; it runs even after a failure,
                    // so the partial archive is still closed.
                    zipOutputStream.finish();
                    zipOutputStream.close();
                } catch (final Exception e4) {
                    result = false;
                    Logger.error(TAG, "close zip failed, ", e4);
                }
            }
        }
        return result;
    }
}
