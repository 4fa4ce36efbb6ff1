// Stands for Flutter's io.flutter.embedding.android.TransparencyMode: whether the Flutter surface is see-through.
package io.flutter.embedding.android;

public enum TransparencyMode {
    opaque,
    transparent
}
