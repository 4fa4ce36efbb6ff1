/*
 * Marker interface with no members; LegacyRegistry files listeners under this type.
 */
package app.file.legacy;

@Deprecated
public interface LegacyListener {
}
