/*
 * Computed on first access, so registry names added later are not included.
 */
package game.jsb

object FunctionListHolder {
    val functionList: List<String> by lazy {
        emptyList<String>() + AbstractJsbModule.registry + SupportFunctionsJsbModule.supportFunctions
    }
}
