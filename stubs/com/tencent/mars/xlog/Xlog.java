// Replacement for Tencent Mars xlog (com.tencent.mars.xlog.Xlog), which is native and not served:
// it writes each line as plain text to <logDir>/<namePrefix>_yyyyMMdd.xlog.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {
    private static final String[] LEVELS = {"V", "D", "I", "W", "E", "F"};
    private static int level;
    private static String logDir;
    private static String namePrefix;
    private static boolean console;
    private static Writer writer;
    private static String writerDay;

    /**
     * The mode, cacheDir, cacheDays and pubKey arguments are ignored here, whereas Mars xlog uses
     * them for buffering mode, a cache directory, cache retention and log encryption.
     */
    public static synchronized void appenderOpen(int level, int mode, String cacheDir, String logDir,
                                                 String namePrefix, int cacheDays, String pubKey) {
        appenderClose0();
        Xlog.level = level;
        Xlog.logDir = logDir;
        Xlog.namePrefix = namePrefix;
        new File(logDir).mkdirs();
    }

    public static void setConsoleLogOpen(boolean open) {
        console = open;
    }

    public void logV(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(0, tag, pid, tid, log);
    }

    public void logD(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(1, tag, pid, tid, log);
    }

    public void logI(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(2, tag, pid, tid, log);
    }

    public void logW(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(3, tag, pid, tid, log);
    }

    public void logE(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(4, tag, pid, tid, log);
    }

    /**
     * isSync is ignored and the flush always happens at once, unlike Mars, where false flushes
     * asynchronously.
     */
    public synchronized void appenderFlush(boolean isSync) {
        try {
            if (writer != null) writer.flush();
        } catch (IOException ignored) {
        }
    }

    public void appenderClose() {
        synchronized (Xlog.class) {
            appenderClose0();
        }
    }

    private static void appenderClose0() {
        try {
            if (writer != null) writer.close();
        } catch (IOException ignored) {
        }
        writer = null;
    }

    private static synchronized void write(int lvl, String tag, int pid, long tid, String log) {
        if (lvl < level || logDir == null) return;
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String line = "[" + LEVELS[lvl] + "][" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                + "][" + pid + ", " + tid + "][" + tag + "] " + log + "\n";
        if (console) System.out.print(line);
        try {
            if (writer == null || !day.equals(writerDay)) {
                appenderClose0();
                new File(logDir).mkdirs();
                writer = new FileWriter(new File(logDir, namePrefix + "_" + day + ".xlog"), true);
                writerDay = day;
            }
            writer.write(line);
        } catch (IOException ignored) {
        }
    }
}
