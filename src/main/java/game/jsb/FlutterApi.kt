/*
 * Flutter-side API object, built on the message base over the given messenger.
 */
package game.jsb

import io.flutter.plugin.common.BinaryMessenger

class FlutterApi(binaryMessenger: BinaryMessenger?) : JsbMessages.FlutterApiBase(binaryMessenger)
