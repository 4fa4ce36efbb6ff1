// Stands for Flutter's io.flutter.plugin.common.BinaryMessenger: in-process, messages and replies pass as objects (no codec).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a message to the handler the other side set for the channel; with none there, the reply is null. */
    void send(String channel, Object message, BinaryReply callback);

    default void send(String channel, Object message) {
        send(channel, message, null);
    }

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
