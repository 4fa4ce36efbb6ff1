/*
 * Contract for objects that expose an integer identifier through id().
 */
package app.meta;

public interface Identifiable {
    int id();
}
