/*
 * Describes where a file lives: a required directory and file name, plus an optional temporary
 * file that may be null.
 */
package app.file.locator;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileLocator {
    @NotNull
    File getDirectory();
 
    @NotNull
    String getFileName();
 
    @Nullable
    File getTempFile();
}
