/*
 * Runs one bridge call through GameJsbHelper's delegate when invoked, and posts the outcome to a
 * LiveData as an InvokeJsbResult. The delegate replies with a JSON string: code 0 gives success
 * with its result field, and any other code gives failure with errMsg.
 */
package com.dorratro.tt.gamebaselib

import androidx.lifecycle.MutableLiveData

import jsb.bridge.InvokeJsbResult

import org.json.JSONObject

class JsbInvokeTask(
    private val moduleName: String,
    private val secondModuleName: String,
    private val methodName: String,
    private val param: String,
    private val callback: MutableLiveData<InvokeJsbResult>
) : () -> Unit {
    override fun invoke() {
        GameJsbHelper.log?.invoke("invokeJsbFunction moduleName:$moduleName, secondModuleName:$secondModuleName," +
                " methodName:$methodName, param:$param")

        // If the delegate is absent, this is null, the same as a null reply.
        val runResult =
            GameJsbHelper.gameEngineJsbDelegate?.invokeJsbFunction(
                moduleName, secondModuleName, methodName, param)
        GameJsbHelper.log?.invoke("runResult: $runResult")
        if (runResult == null) {
            callback.postValue(InvokeJsbResult(false, ""))
            return
        }

        try {
            val jsonObject = JSONObject(runResult)
            // A missing code defaults to -100, so a reply without one counts as failure.
            if (jsonObject.optInt("code", -100) == 0) {
                val result = jsonObject.optString("result")
                callback.postValue(InvokeJsbResult(true, result))
            } else {
                val result = jsonObject.optString("errMsg")
                callback.postValue(InvokeJsbResult(false, result))
            }
        } catch (e: Exception) {
            // A reply that is not valid JSON is reported as failure with empty text.
            callback.postValue(InvokeJsbResult(false, ""))
        }
    }
}
