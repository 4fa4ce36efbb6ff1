package game.jsb

import l.b.e.a.b_2

class FlutterApi(flutterApi: b_2?) : JsbMessages.FlutterApiBase(flutterApi)
