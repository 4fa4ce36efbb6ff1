/*
 * Holds the identifiers of the current game and its cpId.
 */
package app.minigame.manager

data class GameInfo(val gameId: Int, val cpId: Int) {
    override fun toString(): String {
        return "GameInfo(gameId=$gameId, cpId=$cpId)"
    }
}
