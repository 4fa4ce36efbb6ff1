/*
 * Preloads shared libraries, loads TNativeUtil, and exposes a native setter taking an
 * AssetManager.
 */
package com.dorratro.tt.tnativeutil

import android.content.res.AssetManager

import app.nativeloader.NativeLibs

object TNativeUtilNative {
    init {
        NativeLibs.preload()
        System.loadLibrary("TNativeUtil")
    }

    external fun setAssetmanager(assetManager: AssetManager)
}
