/*
 * Serves a method channel that shares text, or text with an image, either to one fixed app package
 * or through the system chooser, and answers two simple queries. onAttachedToEngine registers the
 * handler, and the activity callbacks supply the activity that every share and store intent starts
 * from, so share calls need an attached activity. When the fixed package is missing, the share
 * methods open its store listing, with a web fallback, and report false. Which share path runs
 * depends on which arguments are null.
 */
package app.share

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.annotation.NonNull
import androidx.core.content.FileProvider
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File

/**
 * These strings must match the channel name and the method and argument keys sent from Dart.
 */
private const val channelName = "oauthplugin"
private const val getPlatformVersionMethod = "getPlatformVersion"
private const val isAbleToOauth = "isAbleToSIWA"
private const val shareTextToMore = "share_text_to_more"
private const val argumentShareText = "argument_share_text"
private const val argumentShareImage = "argument_share_image"
private const val shareTextToWhatsApp = "share_text_to_whats_app"
private const val shareTextAndImageToWhatsApp = "share_text_and_image_to_whats_app"


/** SharePlugin */
class SharePlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    /// The MethodChannel that will the communication between Flutter and native Android
    private var channel: MethodChannel? = null

    /**
     * Only the activity attach callbacks set this field, and every share and store method reads
     * it, so reading it before the first attach throws.
     */
    private lateinit var activity: Activity


    override fun onAttachedToEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, channelName)
        channel?.setMethodCallHandler(this)

    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        when (call.method) {
            getPlatformVersionMethod -> {
                result.success("Android ${android.os.Build.VERSION.RELEASE}")
            }
            isAbleToOauth -> {
                // Always answers false without checking anything.
                result.success(false)
            }
            shareTextToMore -> {
                val text = call.argument<String>(argumentShareText)
                Log.i("OauthpluginPlugin", "share to more app: ${text}")
                // A missing text gives false. Otherwise true is sent once the chooser starts,
                // whatever the user then picks.
                if (text == null) {
                    result.success(false)
                } else {
                    shareTextToMore(text)
                    result.success(true)
                }
            }
            shareTextAndImageToWhatsApp -> {
                val text = call.argument<String>(argumentShareText)
                val image = call.argument<String>(argumentShareImage)
                Log.i("OauthpluginPlugin", "share text and img to whats app: ${text}, ${image}")
                // When both arguments are present, the image share runs. Text alone falls back to
                // the text-only share, and no text gives false even when an image path is given.
                if (text == null || image == null) {
                    if (text != null) {
                        result.success(shareTextToWhatsApp(text))
                    } else {
                        result.success(false)
                    }
                } else {
                    result.success(shareImageToWhatsApp(text, image))
                }
            }
            shareTextToWhatsApp -> {
                val text = call.argument<String>(argumentShareText)
                Log.i("OauthpluginPlugin", "share to whats app: ${text}")
                if (text == null) {
                    result.success(false)
                } else {
                    result.success(shareTextToWhatsApp(text))
                }
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
    }

    fun shareTextToWhatsApp(text: String): Boolean {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // setPackage limits the intent to that one package, so when the package is not installed,
        // startActivity throws ActivityNotFoundException, which is handled below.
        intent.setPackage("com.whatsapp")
        intent.putExtra(Intent.EXTRA_TEXT, text)
        return try {
            activity.startActivity(intent)
            true
        } catch (ex: ActivityNotFoundException) {
            // The store listing is opened before false is returned, so false here means the target
            // package was missing.
            openAppStore("com.whatsapp")
            false
        }
    }

    fun shareImageToWhatsApp(text: String, image: String): Boolean {

        // The plain file URI is kept only below API 24. From N onward, the FileProvider content
        // URI replaces it.
        var imageUri = Uri.fromFile(File(image))
        val share = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This needs a FileProvider declared with the authority packageName plus ".provider",
            // and its paths must cover this file. For example, package a.b gives the authority
            // a.b.provider.
            imageUri = FileProvider.getUriForFile(
                activity,
                activity.applicationContext.packageName + ".provider",
                File(image)
            )
        }
        share.action = Intent.ACTION_SEND
        // The grant flags let the receiving app open the content URI for the image.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        share.putExtra(Intent.EXTRA_STREAM, imageUri)
        share.type = "image/*"
        share.putExtra(Intent.EXTRA_TEXT, text)
        share.setPackage("com.whatsapp")
        return try {
            activity.startActivity(share)
            true
        } catch (ex: ActivityNotFoundException) {
            openAppStore("com.whatsapp")
            false
        }
    }

    fun openAppStore(packageName: String) {
        try {
            // Tries the market: scheme first. If no app handles it, the https listing is tried,
            // and if that also has no handler, the call ends silently.
            val uri = Uri.parse("market://details?id=$packageName")
            val storeIntent = Intent(Intent.ACTION_VIEW, uri)
            activity.startActivity(storeIntent)

        } catch (anfe: ActivityNotFoundException) {
            val webURI =
                Uri.parse("https://play.google.com/store/apps/details?id=${packageName}")
            val webIntent = Intent(Intent.ACTION_VIEW, webURI)
            try {
                activity.startActivity(webIntent)
            } catch (ex: ActivityNotFoundException) {
            }

        }
    }

    /**
     * Offers any app that accepts plain text through the system chooser, with no package
     * restriction and no store fallback.
     */
    fun shareTextToMore(text: String) {
        // 构造系统的分享
        val intent = Intent()
        intent.action = Intent.ACTION_SEND // 设置分享行为
        intent.type = "text/plain" // 设置分享内容的类型
        intent.putExtra(Intent.EXTRA_TEXT, text) // 添加分享内容
        // Intent.createChooser(intent, "")：用于创建一个选择器，这是 Android 提供了一种方式来显示应用选择框，使用户能够从多个应用程序中选择用于执行操作的应用。下面是代码的解释：
        //	•	intent：前面定义的 Intent 对象，它描述了要执行的操作。在这个示例中，是一个分享 Intent。
        //	•	""：这是标题，表示选择器中的标题文本。在这里，使用了空字符串，意味着没有自定义标题。你可以根据需要更改为你想要显示的标题。
        //	•	总结一下，这段代码的作用是创建一个分享选择器，用户可以通过这个选择器选择想要分享内容的应用程序。没有指定标题，因此选择器将显示默认标题。
        val chooser = Intent.createChooser(intent, "") //构建选择器
        activity.startActivity(chooser)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The same assignment happens on reattach after a configuration change, which replaces the
        // previous activity.
        activity = binding.activity
    }

    /**
     * Leaves the stored activity in place, so it stays referenced until a reattach supplies a new
     * one.
     */
    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * The field keeps the last activity, because nothing clears it here.
     */
    override fun onDetachedFromActivity() {
    }

}
