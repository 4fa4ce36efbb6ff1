/*
 * Callback that receives the outcome of a permission request made from a FragmentActivity.
 */
package app.callback.holder;

import androidx.fragment.app.FragmentActivity;

import org.jetbrains.annotations.NotNull;

/*
* 权限结果回调
* */
public interface PermissionResultCallback {
    /**
     * The permissions and grantResults arrays are parallel, holding one result per requested
     * permission.
     */
    void onRequestPermissionsResult(@NotNull FragmentActivity host, int requestCode,
                                    @NotNull String[] permissions,
                                    @NotNull int[] grantResults);
}
