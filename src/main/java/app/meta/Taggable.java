/*
 * Extends Identifiable with a non-null tag and description; DEFAULTS points to the shared Defaults
 * singleton, which declares nothing else.
 */
package app.meta;

import org.jetbrains.annotations.NotNull;

public interface Taggable extends Identifiable {
    Defaults DEFAULTS = Defaults.INSTANCE;

    @NotNull
    String tag();

    @NotNull
    String describe();

    public static final class Defaults {
        public static final Defaults INSTANCE = new Defaults();
    }
}
