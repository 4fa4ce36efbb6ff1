@file:JvmName("DeviceInfo")

package app.display

import android.content.Context
import kotlin.math.roundToInt

/**
 * 获得设备垂直像素。单位：px
 *
 * @receiver 上下文
 * @return 垂直像素
 */
fun Context.screenHeight() = resources.displayMetrics.heightPixels

/**
 * 获得设备水平像素。单位：px
 *
 * @receiver 上下文
 * @return 水平像素
 */
fun Context.screenWidth() = resources.displayMetrics.widthPixels

/**
 * dp 转像素
 *
 * @receiver 上下文
 * @param dp      输入 dp
 * @return 返回像素
 */
fun Context.dpToPixel(dp: Int) =
    (dp * resources.displayMetrics.density).roundToInt()

/**
 * 获得屏幕 dpi（像素密度）
 *
 * @receiver 上下文
 * @return 返回 dpi
 */
fun Context.densityDpi(): Int = resources.displayMetrics.densityDpi
