// Stands for Chromium Cronet's org.chromium.net.ExperimentalCronetEngine, whose native library cannot load here: a plain
// engine handle; io.grpc.cronet.CronetChannelBuilder's stand-in carries the calls over grpc-okhttp.
package org.chromium.net;

import android.content.Context;

public class ExperimentalCronetEngine {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder enableHttp2(boolean value) {
            return this;
        }

        public Builder enableQuic(boolean value) {
            return this;
        }

        public ExperimentalCronetEngine build() {
            return new ExperimentalCronetEngine();
        }
    }
}
