/*
 * Wraps a host activity in a weak reference held as a scope context element, so holding the
 * element does not keep the activity from being collected.
 */
package f.z.a.a.cache

import coroutine.ScopeContextElement
import com.dorratro.base.app.base.BaseActivity as HostActivity
import java.lang.ref.WeakReference

class ActivityRefHolder(val activityRef: WeakReference<HostActivity>) : ScopeContextElement()
