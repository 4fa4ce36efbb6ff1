/*
 * Wraps a host activity in a weak reference held as a named context element, so holding the
 * element does not keep the activity from being collected.
 */
package f.z.a.a.cache

import coroutine.NamedContextElement
import com.dorratro.base.app.base.BaseActivity as HostActivity
import java.lang.ref.WeakReference

class ActivityRefTracker(val activityRef: WeakReference<HostActivity>) : NamedContextElement()
