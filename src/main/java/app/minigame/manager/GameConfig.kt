package app.minigame.manager

object GameConfig {
    var sessionType = 0
    var launchUrl: String = ""
    var gameId: String = ""
    var userToken: String = ""
    var heartbeatInterval = 100
}
