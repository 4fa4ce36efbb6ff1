/*
 * One client function, which a JsbModule stores by method name and runs with the engine's param
 * and callback id.
 */
package jsb.bridge

interface JsbFunction {
    fun invoke(param: String, callbackId: Int, jsbDelegateParam: String): RunClientFunctionResult
}
