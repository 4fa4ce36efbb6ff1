package app.nativeloader

/** Loads the shared native libraries the others link against, once. */
object NativeLibs {
    private var loaded = false

    @Synchronized
    fun preload() {
        // Guarded by @Synchronized, so threads calling at once load the library at most once.
        if (!loaded) {
            System.loadLibrary("c++_shared")
            loaded = true
        }
    }
}
