// Stands for Flutter's io.flutter.plugin.common.MethodChannel: calls go over a BinaryMessenger in-process.
// A reply is an envelope: {result} for success, {code, message, details} for an error, null for not implemented.
package io.flutter.plugin.common;

import android.util.Log;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback == null ? null : reply -> open(reply, callback));
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            Result result = envelope(reply);
            try {
                handler.onMethodCall((MethodCall) message, result);
            } catch (RuntimeException e) {
                Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                result.error("error", e.getMessage(), Log.getStackTraceString(e));
            }
        });
    }

    /** A Result that sends what it is given through the reply as an envelope. */
    static Result envelope(BinaryMessenger.BinaryReply reply) {
        return new Result() {
            public void success(Object result) {
                reply.reply(new Object[] {result});
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.reply(new Object[] {errorCode, errorMessage, errorDetails});
            }

            public void notImplemented() {
                reply.reply(null);
            }
        };
    }

    /** Hands an envelope to a Result. */
    public static void open(Object envelope, Result result) {
        Object[] e = (Object[]) envelope;
        if (e == null) result.notImplemented();
        else if (e.length == 1) result.success(e[0]);
        else result.error((String) e[0], (String) e[1], e[2]);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
