// Stands for Flutter's io.flutter.plugin.common.StandardMessageCodec: channels here are in-process, so it encodes nothing.
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
