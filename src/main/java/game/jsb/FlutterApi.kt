package game.jsb

import io.flutter.plugin.common.BinaryMessenger

class FlutterApi(flutterApi: BinaryMessenger?) : JsbMessages.FlutterApiBase(flutterApi)
