/*
 * Base activity that wraps every content view in a generated container and runs a fixed onCreate
 * sequence of overridable hooks. It routes back, key, permission and launch events through
 * process-wide holders and dispatchers. Subclasses shape it through small open hooks (layout id,
 * initial fragment, theme, background, layout mode) rather than the lifecycle methods. onCreate
 * creates the PageDelegate and reads the launch type, then inflates content, attaches the fragment
 * and applies the background, in that order; onNewIntent repeats the intent part. startActivity
 * and startActivityForResult pass each Intent through ActivityInterceptorRegistry once, marking it
 * with an extra so the follow-up call skips interception.
 */
package com.dorratro.base.app.base

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.CallSuper
import androidx.core.view.LayoutInflaterCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.dorratro.tt.core.R
import app.file.legacy.LegacyRegistry
import shared.page.app.meta.PageDelegate
import app.meta.Taggable
import shared.platform.base.app.DefaultThemeProvider
import f.z.a.a.cache.ActivityRefHolder
import f.z.a.a.cache.ActivityRefTracker
import shared.platform.base.app.hooks.ActivityEventHooks
import app.callback.holder.ActivityCallbackHolder
import shared.platform.base.app.hooks.KeyEventDispatcher
import app.callback.holder.ResultHandlerHolder
import shared.platform.base.app.hooks.PermissionDispatcherHolder
import app.callback.holder.ViewCallbackHolder
import app.util.ActivityInterceptorRegistry
import shared.platform.base.widget.keyboard.KeyboardObserver
import coroutine.AppDispatchers
import coroutine.ManagedScope
import coroutine.ManagedScopeImpl
import coroutine.NamedContextElement
import coroutine.ScopeContextElement
import shared.platform.kit.core.coroutine.ScopeOwner
import app.dispatch.log.Logger
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext

open class BaseActivity : InjectActivity(), ScopeOwner, Taggable, KeyboardObserver.KeyboardListener {

    companion object{
        /**
         * Exposed as a static field so Java callers can read the default fragment container id
         * without going through Companion.
         */
        @JvmField
        val mainContainerId: Int = R.id.base_main_container
    }
    /**
     * Set when a content view is wrapped: the inner vertical LinearLayout in frame mode, or the
     * outer RelativeLayout in relative mode. It stays null until a setContentView overload runs.
     */
    protected var contentContainer: ViewGroup? = null
    private val simpleName: String = javaClass.simpleName
    /**
     * Both lazy context elements hold the activity only through a WeakReference, and uiContext
     * combines them.
     */
    protected open val toastContext: ScopeContextElement by lazy {
        ActivityRefHolder(WeakReference(this))
    }
    protected open val loadingContext: NamedContextElement by lazy {
        ActivityRefTracker(WeakReference(this))
    }
     /**
      * Created in onCreate only when still null, so a subclass may assign its own in onPreCreate.
      * describe, id and tag fall back to defaults while it is null.
      */
     protected var pageDelegate: PageDelegate? =null
    protected open fun getContainerId(): Int {
        return mainContainerId
    }
    /**
     * Request code that the result handler reports for the current intent. It is 0 when no handler
     * is registered or the handler returns null, and it is passed to handleAction on back press.
     */
    var launchType: Int = 0

    private fun resolveLaunchType() {
        launchType = ResultHandlerHolder.INSTANCE.getResultHandler()?.getRequestCode(intent) ?: 0
    }

    /**
     * Called from onCreate before the content view is inflated, and from onNewIntent after
     * setIntent, so implementations cannot assume views exist on the first call.
     */
    open fun handleIntent(intent: Intent) {

    }


    private fun applyBackground() {
        // Only positive resource ids are applied; the default of 0 leaves the background
        // untouched.
        if (getBackgroundResId() > 0) setBackground(getBackgroundResId())
    }

    private fun applyContentView() {
        // A layout id of 0 (the default) skips inflation here; attachFragment may still fall back
        // to the base layout.
        if (getContentLayoutId() > 0) {
            Logger.log(simpleName, "setContentView")
            setContentView(getContentLayoutId())
        }
    }

    /**
     * Slides the window in from the right over 250 ms on enter and back the same way on return.
     * Propagation is cleared so no per-view start delays are computed.
     */
    protected open fun setupTransitions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val transition = Slide(Gravity.RIGHT).apply {
                duration = 250
                propagation = null
            }
            window.enterTransition = transition
            window.returnTransition = transition
        }

    }

    /**
     * Receives the vertical LinearLayout created while wrapping, before it is attached to its
     * parent; onLayoutWrapped runs right after it in both layout modes.
     */
    protected open fun configureRootView(rootView: ViewGroup) {}
    protected open fun onLayoutWrapped(){}
    protected open fun applyFitsSystemWindows(fitsSystemWindows: Boolean) {
        // Targets the first child of android.R.id.content, which after setContentView is the
        // wrapper built by wrapContent. It returns quietly when there is no child and skips the
        // write when the flag already matches.
        val rootView = (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0) ?: return
        if (ViewCompat.getFitsSystemWindows(rootView) == fitsSystemWindows) {
            Logger.logFormat(simpleName, "skip for the same status %b", fitsSystemWindows)
            return
        }
        rootView.fitsSystemWindows = fitsSystemWindows
    }

    protected fun setBackground(res: Int) {
        // Does nothing when the current layout has no main_base_layout view.
        val baseLayout = findViewById<View>(R.id.main_base_layout) ?: return
        baseLayout.setBackgroundResource(res)
    }
    protected open fun getLayoutFactory(): LayoutInflater.Factory2? = null

    @CallSuper
    protected open fun installLayoutFactory() {
        getLayoutFactory()?.let { factory ->
            LayoutInflaterCompat.setFactory2(LayoutInflater.from(this), factory)
        }
    }

    /**
     * Frame mode nests the views as FrameLayout, then vertical LinearLayout, then the content
     * view. The LinearLayout becomes contentContainer, and both hooks run before the content view
     * is added to it.
     */
    private fun wrapWithFrame(view: View): View {
        return FrameLayout(view.context).apply frame@{
            LinearLayout(view.context).apply {
                contentContainer = this
                orientation = LinearLayout.VERTICAL
                configureRootView(this)
                onLayoutWrapped()
                addView(view)
                this@frame.addView(this)
            }
        }
    }

    /**
     * Relative mode makes the RelativeLayout itself contentContainer, with the content view as its
     * first child. The vertical LinearLayout is added after the content view, so it draws above
     * the content.
     */
    private fun wrapWithRelative(view: View): View {
        return RelativeLayout(view.context).apply relative@{
            contentContainer = this
            addView(view)
            LinearLayout(view.context).apply {
                orientation = LinearLayout.VERTICAL
                configureRootView(this)
                onLayoutWrapped()
                this@relative.addView(this)
            }
        }
    }

    private fun wrapContent(view: View, params: ViewGroup.LayoutParams?): View {
        // Caller-supplied params replace the view's own; with null, the view keeps whatever params
        // inflation gave it.
        params?.let { view.layoutParams = it }
        return if (isRelativeLayoutMode()) wrapWithRelative(view) else wrapWithFrame(view)
    }

    protected open fun isRelativeLayoutMode(): Boolean = false






    override fun describe(): String {
        return pageDelegate?.describe() ?: "UNKNOWN"

    }

    fun fallbackTag(): String {
        // Always the class simple name, unaffected by later tag changes on the PageDelegate.
        return defaultTag
    }

    override fun finish() {
        ActivityEventHooks.onFinish(this)
        super.finish()
    }

    override fun id(): Int {
        return pageDelegate?.id() ?: 0
    }

    override fun onBackPressed() {
        ActivityEventHooks.onBackPressed(this)
        // The result handler may consume the back press based on launchType. Only an explicit true
        // stops the default behaviour, so a missing handler or a false result falls through to
        // super.
        val handled = ResultHandlerHolder.INSTANCE.getResultHandler()?.handleAction(this, launchType) == true
        if(handled) return
        super.onBackPressed()
    }


    @CallSuper
    protected open fun onPreCreate(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        installLayoutFactory()
        setupTransitions()
        // onPreCreate runs after the layout factory and transitions are set but before
        // super.onCreate and before the PageDelegate is created.
        onPreCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        if(pageDelegate == null) {
            pageDelegate = PageDelegate(getPageName())
            pageDelegate?.attach(intent)
        }
        // The theme is applied after super.onCreate but before any content is inflated.
        applyDefaultTheme()

        Logger.log(simpleName, "$simpleName onCreate. (savedInstanceState == null) == " + (savedInstanceState == null))

        // The launch type is resolved before handleIntent so subclasses can already read it there.
        resolveLaunchType()
        handleIntent(intent)
        applyContentView()
        // attachFragment runs after applyContentView, so it falls back to the base layout only
        // when no layout id was given. onRestoreState then runs after the fragment transaction has
        // been queued.
        attachFragment(savedInstanceState)
        onRestoreState(savedInstanceState)
        applyBackground()
        // The keyboard observer exists only when a subclass opts in, and it is unregistered in
        // onDestroy.
        if(shouldUseLifecycleHelper()) {
            keyboardObserver = KeyboardObserver(this).also {
                it.register(this)
            }
        }
    }

    protected open fun shouldUseLifecycleHelper(): Boolean {
        return false
    }

    private var keyboardObserver: KeyboardObserver? =null
    /**
     * Empty by default; receives visibility and height from the observer registered in onCreate.
     */
    override fun onKeyboardVisibilityChanged(isShow: Boolean, keyboardHeight: Int) {

    }



    protected open fun onRestoreState(savedInstanceState: Bundle?){}

    override fun onDestroy() {
        Logger.log(simpleName, "$simpleName onDestroy")
        // Registry removal, cleanup and keyboard unregistration all happen before super.onDestroy.
        LegacyRegistry.unregisterByHash(this)
        cleanup()
        keyboardObserver?.unregister()
        super.onDestroy()
    }
    open fun getPageName(): String {
        return simpleName
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Every key press reaches the dispatcher first. Volume keys are then consumed whenever a
        // handler is registered, so super.onKeyDown never sees them while a handler exists.
        KeyEventDispatcher.instance.dispatch(keyCode, event)
        val handler = KeyEventDispatcher.instance.getHandler()
        if (handler != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    handler.onActivityEvent(keyCode, this, isVolumeControlEnabled())

                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    protected open fun isVolumeControlEnabled(): Boolean {
        // Defaults to the back-interception flag, so overriding isBackIntercepted also changes
        // volume key handling.
        return this.isBackIntercepted()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Only a tracked, uncancelled back key-up (a completed press) in apps targeting Eclair or
        // later is offered to the activity callback. Returning true skips super.onKeyUp, which
        // would otherwise trigger the default back handling.
        val shouldInterrupt = this.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.ECLAIR
        val isBackKey = keyCode == KeyEvent.KEYCODE_BACK
        val isTracking = event.isTracking
        val isCanceled = event.isCanceled

        if (shouldInterrupt &&isBackKey &&isTracking && !isCanceled) {
            ActivityCallbackHolder.INSTANCE.getActivityCallback()?.let { interceptor ->
                if (interceptor.shouldIntercept()) {
                    Logger.debug(simpleName, "back key interrupt")
                    interceptor.onActivityBlocked(this)  // 传递自己作为参数
                    return true
                }
            }
        }

        return super.onKeyUp(keyCode, event)
    }


    public open fun isBackIntercepted(): Boolean {
        return false
    }
    override fun onNewIntent(intent: Intent) {
        Logger.log(simpleName, "onNewIntent")
        // setIntent must come before resolveLaunchType, which reads the activity's intent
        // property, so the launch type reflects the new Intent.
        pageDelegate?.update(intent)
        setIntent(intent)
        resolveLaunchType()
        handleIntent(intent)
        super.onNewIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        Logger.log(simpleName, "$simpleName onPause")
        // With tracking enabled, the activity leaves LegacyRegistry on every pause as well as on
        // destroy.
        if (isLifecycleTracked()) {
            LegacyRegistry.unregisterByHash(this)
        }
    }
    protected open fun isLifecycleTracked(): Boolean = false
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results reach the shared dispatcher only after the superclass has handled
        // them.
        PermissionDispatcherHolder.instance.dispatch(this, requestCode, permissions, grantResults)
    }



    override fun onResume() {
        super.onResume()
        // Each resume resets the delegate's tag, so tag() returns "UNKNOWN" afterwards unless
        // something sets it again.
        pageDelegate?.resetTag("UNKNOWN")

        Logger.log(simpleName, "onResume")
        if (isLifecycleTracked()) {
            onResumeTracked()
        }
    }

    protected open fun onResumeTracked() {}
    override fun onStart() {
        super.onStart()
        Logger.log(simpleName, "$simpleName onStart")
    }

    override fun onStop() {
        super.onStop()
        Logger.log(simpleName, "$simpleName onStop")
    }

    protected open fun getContentLayoutId(): Int {
        return 0
    }



    override fun setContentView(layoutResID: Int) {
        // The content frame is marked as a transition group so window transitions move it as one
        // unit. Inflating with it as parent but without attaching gives the root view layout
        // params suited to the frame before it is wrapped.
        val contentFrame = findViewById<View>(android.R.id.content) as ViewGroup

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentFrame.isTransitionGroup = true
        }

        val contentView = layoutInflater.inflate(layoutResID, contentFrame, false)

        super.setContentView(wrapContent(contentView, null))
        applyFitsSystemWindows(shouldFitSystemWindows())
    }

    protected open fun shouldFitSystemWindows() = true

    /**
     * Every overload wraps the view and then reapplies fitsSystemWindows, because the wrapper
     * replaces the previous first child of the content frame.
     */
    override fun setContentView(view: View) {
        super.setContentView(wrapContent(view, null))
        applyFitsSystemWindows(shouldFitSystemWindows())
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        super.setContentView(wrapContent(view, params))
        applyFitsSystemWindows(shouldFitSystemWindows())
    }
    protected open fun getBackgroundResId(): Int = 0
    open override fun tag(): String {
        // Falls back to getPageName, which defaults to the class simple name, when no PageDelegate
        // exists.
        return pageDelegate?.tag() ?: getPageName()
    }
    override fun startActivity(intent: Intent?) {
        // Runs on the UI thread. The first pass marks the Intent with should_start_activity=true,
        // asks the registry for options, and calls startActivity again, which now sees the flag
        // and goes to super. The caller's Intent keeps the extra, so reusing it skips
        // interception; a null Intent also skips it.
        runOnUiThread {
            if (intent == null || intent.getBooleanExtra("should_start_activity", false)) {
                // 已经经过拦截，直接启动
                super.startActivity(intent)
            } else {
                // 标记已经尝试拦截过
                intent.putExtra("should_start_activity", true)

                // 通过拦截器处理Intent
                val options = ActivityInterceptorRegistry
                    .dispatchIntent(this, intent, intent.component?.className)

                // 如果拦截器提供了ActivityOptions，则使用它们启动Activity
                if (options != null) {
                    startActivity(intent, options.toBundle())
                } else {
                    startActivity(intent)
                }
            }
        }
    }


    /**
     * 全局拦截 Activity 启动
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // Uses the same two-pass scheme as startActivity. When options are returned, the
        // three-argument overload runs and notifies ActivityEventHooks before calling super.
        runOnUiThread {
            if (intent.getBooleanExtra("should_start_activity", false)) {
                // 已经经过拦截，直接启动
                super.startActivityForResult(intent,requestCode)
            } else {
                // 标记已经尝试拦截过
                intent.putExtra("should_start_activity", true)

                // 通过拦截器处理Intent
                val options = ActivityInterceptorRegistry
                    .dispatchIntent(this, intent, intent.component?.className)

                // 如果拦截器提供了ActivityOptions，则使用它们启动Activity
                if (options != null) {
                    startActivityForResult(intent,requestCode, options.toBundle())
                } else {
                    startActivityForResult(intent,requestCode)
                }
            }
        }
    }


    /**
     * 全局拦截 Activity 启动
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: android.os.Bundle?) {
        // This overload reports to ActivityEventHooks unconditionally, whether or not the Intent
        // went through interception.
        ActivityEventHooks.onStartActivityForResult(this, intent, requestCode, options)
        super.startActivityForResult(intent, requestCode, options)
    }

    protected open fun getInitialFragment(): Fragment? = null

    protected open fun onFragmentAttached(fragment: Fragment) {}

    private fun attachFragment(savedInstanceState: Bundle?) {
        // Without an initial fragment this returns immediately, so no base layout is set.
        val fragment = getInitialFragment() ?: return
        if (getContentLayoutId() == 0) {
            setContentView(R.layout.activity_base_layout)
        }
        if (savedInstanceState == null) {
            onFragmentAttached(fragment)
            // Added only on a fresh start, because after recreation the FragmentManager restores
            // the fragment itself; getInitialFragment is still called, and its result is then
            // unused. The fragment is tagged with its class simple name and the transaction is
            // committed asynchronously.
            supportFragmentManager.beginTransaction()

                .add(getContainerId(), fragment, fragment.javaClass.simpleName)
                .commit()
        }
    }


    /**
     * Overrides that skip super.cleanup() leave cancelScope uncalled during onDestroy.
     */
    protected open fun cleanup() {
        cancelScope()
    }
    /**
     * Initialized from simpleName, which is declared earlier in the class and is therefore already
     * set.
     */
    private val defaultTag = simpleName
    private val mainScope: ManagedScope by lazy {
        // Created on the first getScope call and bound to AppDispatchers.Main.
        ManagedScopeImpl(AppDispatchers.Main)
    }

    override fun getScope(): ManagedScope = mainScope

    protected open val uiContext: CoroutineContext by lazy {
        // First access forces both lazy elements and merges them into a single context.
        toastContext + loadingContext
    }

    private fun applyDefaultTheme() {
        applyTheme(getDefaultTheme())
    }
    protected open fun applyTheme(resId: Int) {
        // Defaults to no forced dark mode; nothing happens when no view callback is registered.
        applyThemeAndDarkMode(resId, false)
    }
    protected open fun getDefaultTheme(): Int {
        return DefaultThemeProvider.get()
    }
    protected open fun applyThemeAndDarkMode(resId: Int, forceDarkMode: Boolean) {
        ViewCallbackHolder.INSTANCE.getViewCallback()?.onViewAction(this, resId, null, forceDarkMode)
    }



}
