package f.z.a.a.cache

import coroutine.NamedContextElement
import base.ui.host.HostActivity
import java.lang.ref.WeakReference

class ActivityRefTracker(val activityRef: WeakReference<HostActivity>) : NamedContextElement()
