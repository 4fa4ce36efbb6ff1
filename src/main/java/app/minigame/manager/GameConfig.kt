/*
 * Holds shared, mutable user profile fields and a permission code.
 */
package app.minigame.manager

object GameConfig {
    var sex = 0
    var nickName: String = ""
    var openId: String = ""
    var avatar: String = ""
    var permissionCode = 100
}
