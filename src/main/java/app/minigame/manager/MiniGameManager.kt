/*
 * Keeps process-wide mini game state in one singleton: room type, environment, language, token,
 * client version, current game and its window. Screen metrics are read lazily from the application
 * context; setWindowSize records the game's own size and updateRect moves the window that the rect
 * getters read.
 */
package app.minigame.manager

import android.annotation.SuppressLint
import android.graphics.Rect
import android.util.DisplayMetrics
import app.display.densityDpi
import app.display.screenHeight
import app.display.screenWidth
import app.dispatch.log.Logger
import app.file.util.AppContext

@SuppressLint("StaticFieldLeak")
object MiniGameManager {

    private val mContext by lazy { AppContext.application }


    // 房间类型
    var roomType: Int = 0

    // 小游戏自身设置的宽高
    var windowWidth: Int? = null
    var windowHeight: Int? = null

    // 不小于屏幕自身的宽高
    val clampedWindowWidth: Int get() = (windowWidth ?: 0).let { if (it > screenWidth) it else screenWidth }
    val clampedWindowHeight: Int get() = (windowHeight ?: 0).let { if (it > screenHeight) it else screenHeight }

    // 运行环境
    var env: Int = 3

    var language = "en"

    val screenWidth by lazy { mContext.screenWidth() }
    val screenHeight by lazy { mContext.screenHeight() }

    /**
     * Ratio of screen dpi to the 160 dpi baseline, so a 480 dpi screen gives 3.0.
     */
    val pixelRatio by lazy { mContext.densityDpi() / DisplayMetrics.DENSITY_DEFAULT.toFloat() }
    val displayDensity by lazy { mContext.resources.displayMetrics.density }

    // 小游戏需要开辟的窗口大小
    val windowRect: Rect = Rect(0, 300, screenWidth, screenHeight)

    val rectTop
        get() = windowRect.top
    val rectBottom
        get() = windowRect.bottom
    val rectLeft
        get() = windowRect.left
    val rectRight
        get() = windowRect.right

    var token = ""

    // 客户端版本
    var clientVersion = ""

    // 游戏信息
    var gameInfo = GameInfo(3, 10003)

    /**
     * 初始化游戏窗口大小
     */
    fun setWindowSize(width: Int, height: Int) {
        Logger.log("mini_game_manager", "initWindow $width, $height")

        windowWidth = width
        windowHeight = height
    }

    fun updateRect(l: Int, t: Int, r: Int, b: Int) {
        windowRect.set(l, t, r, b)
        Logger.log("mini_game_manager", "update rect to $windowRect")
    }

    fun initGameInfo(gameId: Int, cpId: Int) {
        Logger.log("mini_game_manager", "init game info $gameId, $cpId")
        gameInfo = GameInfo(gameId, cpId)
    }
}
