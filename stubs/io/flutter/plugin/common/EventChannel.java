// Stands for Flutter's io.flutter.plugin.common.EventChannel: the Dart side sends "listen"/"cancel" method calls;
// events go back over the same channel as MethodChannel envelopes ({event} or {code, message, details}; null ends it).
package io.flutter.plugin.common;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            MethodChannel.Result result = MethodChannel.envelope(reply);
            try {
                if ("listen".equals(call.method)) {
                    // A second listen does not cancel the active stream first, as Flutter does,
                    // and the sink still sends after endOfStream.
                    handler.onListen(call.arguments, new EventSink() {
                        public void success(Object event) {
                            messenger.send(name, new Object[] {event});
                        }

                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            messenger.send(name, new Object[] {errorCode, errorMessage, errorDetails});
                        }

                        public void endOfStream() {
                            messenger.send(name, null);
                        }
                    });
                } else if ("cancel".equals(call.method)) {
                    // Runs even when no stream is listening, where Flutter replies with an error
                    // instead.
                    handler.onCancel(call.arguments);
                } else {
                    result.notImplemented();
                    return;
                }
                result.success(null);
            } catch (RuntimeException e) {
                result.error("error", e.getMessage(), null);
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
