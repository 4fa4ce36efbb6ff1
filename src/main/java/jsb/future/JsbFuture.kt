package jsb.future

import androidx.lifecycle.MutableLiveData

/** The result of a JSB call into the engine, posted when the engine has answered. */
class JsbFuture<T> : MutableLiveData<T>()
