/*
 * Holds two immutable string identifiers, gameId and cpId.
 */
package org.cocos2dx.lib

internal class GameInfo constructor(
    val gameId: String,
    val cpId: String
)
