/*
 * Shares one instance whose callback, set from Java as a field, receives each permission result
 * with its host activity, request code, permissions and grant results unchanged.
 */
package shared.platform.base.app.hooks

import androidx.fragment.app.FragmentActivity
import app.callback.holder.PermissionResultCallback

/** 把权限申请结果交给 callback，未设置时什么也不做。 */
class PermissionDispatcherHolder {
    @JvmField
    var callback: PermissionResultCallback? = null

    fun dispatch(host: FragmentActivity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        callback?.onRequestPermissionsResult(host, requestCode, permissions, grantResults)
    }

    companion object {
        @JvmStatic
        val instance = PermissionDispatcherHolder()
    }
}
