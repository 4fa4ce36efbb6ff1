/*
 * Holds one global theme resource id, which Java can read as a field or through get().
 */
package shared.platform.base.app

/** 页面默认主题的资源 id，0 表示不设主题。 */
object DefaultThemeProvider {
    @JvmField
    var themeResId: Int = 0

    @JvmStatic
    fun get(): Int = themeResId
}
