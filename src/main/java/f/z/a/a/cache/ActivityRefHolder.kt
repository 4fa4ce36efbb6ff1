package f.z.a.a.cache

import coroutine.ScopeContextElement
import base.ui.host.HostActivity
import java.lang.ref.WeakReference

class ActivityRefHolder(val activityRef: WeakReference<HostActivity>) : ScopeContextElement()
