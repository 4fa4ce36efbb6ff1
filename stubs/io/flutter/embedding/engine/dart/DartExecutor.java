// Stands for Flutter's io.flutter.embedding.engine.dart.DartExecutor: the engine's messenger, in-process. The platform
// side uses it as a BinaryMessenger; `dartSide` is the other end, where the Dart side (the launcher, tests) sends and
// listens. Messages and replies are delivered on the main thread, as Flutter's platform thread.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public final BinaryMessenger dartSide = new BinaryMessenger() {
        @Override
        public void send(String channel, Object message, BinaryReply callback) {
            deliver(platformHandlers, channel, message, callback);
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            put(dartHandlers, channel, handler);
        }
    };

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        deliver(dartHandlers, channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        put(platformHandlers, channel, handler);
    }

    private static void put(Map<String, BinaryMessageHandler> handlers, String channel, BinaryMessageHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    private void deliver(Map<String, BinaryMessageHandler> handlers, String channel, Object message, BinaryReply callback) {
        onMain(() -> {
            BinaryMessageHandler handler = handlers.get(channel);
            BinaryReply reply = r -> {
                if (callback != null) onMain(() -> callback.reply(r));
            };
            if (handler == null) reply.reply(null);
            else handler.onMessage(message, reply);
        });
    }

    private void onMain(Runnable r) {
        // On the main thread this runs at once, so a handler can answer before send returns;
        // Flutter's delivery is always asynchronous.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }
}
