// Stand-in for Tencent Mars xlog's Log (com.tencent.mars.xlog), which is native and not served:
// it only holds the implementation that the app sets.
package com.tencent.mars.xlog;

public class Log {
    private static Xlog logImp;

    public static void setLogImp(Xlog imp) {
        logImp = imp;
    }

    public static Xlog getImpl() {
        return logImp;
    }
}
