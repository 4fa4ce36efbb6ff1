/*
 * Records a page's name, a tag that starts as that name and can be changed, and the latest Intent,
 * for describe to print.
 */
package shared.page.app.meta

import android.content.Intent

/** 页面信息：页面名、当前 tag 与打开它的 Intent。 */
class PageDelegate(private val pageName: String) {
    private var tag: String = pageName
    private var intent: Intent? = null

    fun attach(intent: Intent?) {
        this.intent = intent
    }

    fun update(intent: Intent?) {
        this.intent = intent
    }

    fun resetTag(tag: String) {
        this.tag = tag
    }

    fun tag(): String = tag

    /**
     * Identity hash: it differs per instance as a rule, but it is not guaranteed unique.
     */
    fun id(): Int = System.identityHashCode(this)

    fun describe(): String = "$pageName[$tag] $intent"
}
