package app.callback.holder;

import d.n.a.d_2;

import org.jetbrains.annotations.NotNull;

/*
* 权限结果回调
* */
public interface PermissionResultCallback {
    void onRequestPermissionsResult(@NotNull d_2 host, int requestCode,
                                    @NotNull String[] permissions,
                                    @NotNull int[] grantResults);
}
