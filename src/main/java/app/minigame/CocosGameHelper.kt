/*
 * Builds the cache paths for mini-game packages and prepares an unpacked game folder for the Cocos
 * runtime. All paths start from CacheDirectory's path, and game folders sit inside the package
 * folder. The first use of this object points Cocos2dxHelper's writable path at the gamewp folder.
 * copyJsbEngineToGame checks each bundled script against a fixed MD5 before copying it into the
 * game folder.
 */
package app.minigame

import android.content.Context
import app.cache.CacheDirectory
import app.dispatch.log.Logger
import app.file.util.AppContext
import app.file.util.FileUtils
import app.file.util.Md5Util
import app.file.util.Md5Verifier
import app.minigame.manager.MiniGameManager2
import java.io.File
import org.cocos2dx.lib.Cocos2dxHelper

object CocosGameHelper {

	private const val TAG = "mini_game_cocos_helper"

	/**
	 * This runs once, on the first access to the object, so any helper call first sets the
	 * writable path and creates the gamewp folder.
	 */
	init {
		Cocos2dxHelper.setWritablePath(getGameWpDir())
	}

	/**
	 * @param md5      游戏包md5
	 * @param filePath 游戏包路径
	 * @return 游戏包是否可用
	 */
	fun isFileValid(md5: String, filePath: String): Boolean {
		if (!File(filePath).exists()) {
			Logger.info(TAG, filePath + "缺失")
			return false
		}
		if (!Md5Verifier.verifyFilePath(md5, filePath)) {
			Logger.info(TAG, filePath + "被损坏")
			return false
		}
		return true
	}

	/**
	 * 拷贝jsb引擎文件
	 */
	fun copyJsbEngineToGame(gameLocalPath: String): Boolean {
		// This throws if the application reference has been cleared.
		val context: Context = AppContext.getApplicationRef().get()!!

		Logger.info(TAG, "copyJSBEngineFileToGame begin")
		// gameLocalPath is joined as-is, so it must end with a separator: "/g/" gives
		// "/g/src/cocos2d-jsb.js".
		val targetFilePath = gameLocalPath + "src/cocos2d-jsb.js"
		val desFile = File(targetFilePath)
		if (desFile.parentFile != null) desFile.parentFile.mkdirs()
		Logger.debug(TAG, "copyJSBEngine File exists " + desFile.exists())
		val fromAssets: String = MiniGameManager2.cocos2dJsPath
		try {
			val inputStream = context.assets.open(fromAssets)
			if (!Md5Verifier.verifyStream("ee6bacee133b9fe97a6c07725fc6c152", inputStream)) {
				Logger.info(TAG, "assets cocos2d-jsb.js 校验出错")
				return false
			}
		} catch (e: Exception) {
			Logger.debug(TAG, "validate assets cocos2d-jsb.js failed", e)
			return false
		}

		// This copy happens before the second asset is checked, so a later failure still leaves
		// cocos2d-jsb.js in place.
		FileUtils.copyAssetToFile(context, fromAssets, desFile)

		//拷贝 jsb-engine.js 到 jsb-adapter 目录
		val dirPath: String = gameLocalPath + "jsb-adapter"
		val dir = File(dirPath)
		if (!dir.exists()) {
			// mkdir is enough here because the mkdirs on src/ above already created gameLocalPath.
			dir.mkdir()
		}
		val engineFilePath: String = gameLocalPath + "jsb-adapter/jsb-engine.js"
		val engineFile = File(engineFilePath)
		if (engineFile.exists()) {
			// The old engine file is removed before the check, so a failed check leaves
			// jsb-engine.js missing.
			engineFile.delete()
		}
		val engineFromAssets: String = MiniGameManager2.jsbEnginePath
		try {
			val inputStream = context.assets.open(engineFromAssets)
			if (!Md5Verifier.verifyStream("d9d0812d6f8437a70d4cd8279a784f14", inputStream)) {
				Logger.info(TAG, "assets jsb-engine.js 校验出错")
				return false
			}
		} catch (e: Exception) {
			Logger.debug(TAG, "validate assets jsb-engine.js failed", e)
			return false
		}

		FileUtils.copyAssetToFile(context, engineFromAssets, engineFile)
		Logger.info(TAG, "copyJSBEngineFileToGame end")
		return true
	}


	/**
	 * 根据游戏id 生成游戏zip包的路径
	 */
	fun getTempZipPath(gameId: String, gameVersion: String): String {
		// For example, id "g1" and version "2" give "<package dir>g1_2_temp.zip".
		return getPackageDir() + gameId + "_" + gameVersion + "_temp.zip"
	}

	/**
	 * @return 游戏资源包缓存路径
	 */
	fun getPackageDir(): String {
		val path: String = CacheDirectory.directory().path() + "package/"
		val packageDir = File(path)
		if (!packageDir.exists()) {
			packageDir.mkdirs()
		}
		Logger.info(TAG, "tgameResourceDir path = $path")
		return path
	}

	/**
	 * 游戏资源包 地址
	 *
	 * @param gameId 游戏id
	 */
	fun getGameDir(gameId: String, gameVersion: String): String {
		// The folder is named by the MD5 of "id_version", so each version unpacks separately. The
		// trailing separator lets callers append relative paths.
		return getPackageDir() + Md5Util.md5String(gameId + "_" + gameVersion) + File.separator
	}

	/**
	 * @return 游戏文件存储路径
	 */
	fun getGameWpDir(): String {
		val path: String = CacheDirectory.directory().path() + "gamewp/"
		val packageDir = File(path)
		if (!packageDir.exists()) {
			packageDir.mkdirs()
		}
		Logger.info(TAG, "tgameResourceDir path = $path")
		return path
	}

	/**
	 * @return ttJs 目录路径
	 */
	fun getTtJsDir(): String {
		// Unlike its siblings, this adds no trailing slash and creates nothing.
		return CacheDirectory.directory().path() + "ttJs"
	}
}
