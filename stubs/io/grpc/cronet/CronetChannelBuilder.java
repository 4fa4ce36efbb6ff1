// Stands for grpc-cronet's io.grpc.cronet.CronetChannelBuilder (not served; Cronet's native library cannot load here):
// hands the channel on to grpc-okhttp over TLS with the platform's trust, as Cronet's transport always uses https.
package io.grpc.cronet;

import io.grpc.ForwardingChannelBuilder2;
import io.grpc.ManagedChannelBuilder;
import io.grpc.okhttp.OkHttpChannelBuilder;
import org.chromium.net.ExperimentalCronetEngine;

public final class CronetChannelBuilder extends ForwardingChannelBuilder2<CronetChannelBuilder> {
    private final OkHttpChannelBuilder delegate;

    private CronetChannelBuilder(String host, int port) {
        delegate = OkHttpChannelBuilder.forAddress(host, port).useTransportSecurity();
    }

    public static CronetChannelBuilder forAddress(String host, int port, ExperimentalCronetEngine cronetEngine) {
        return new CronetChannelBuilder(host, port);
    }

    @Override
    protected ManagedChannelBuilder<?> delegate() {
        return delegate;
    }
}
