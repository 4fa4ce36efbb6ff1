/*
 * Reads an Android system property by loading android.os.SystemProperties through the context's
 * class loader and invoking its static get(String) by reflection. Any exception is printed and the
 * method returns "".
 */
package app.util

import android.content.Context

object SystemPropertyReader {

    fun readSystemProperty(context: Context, key: String): String {
        var value: String = ""
        try {
            val cl = context.classLoader
            val systemProperties = cl.loadClass("android.os.SystemProperties")
            //参数类型
            val paramTypes = arrayOf<Class<*>>(String::class.java)
            val get = systemProperties.getMethod("get", *paramTypes)
            //参数
            value = get.invoke(systemProperties, key) as String
        } catch (iAE: IllegalArgumentException) {
            iAE.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }
}
