package com.bradazo.remotedesktop

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDatabase
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.services.CoreService
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The host's part of a phone start, for the start command and the tests: the manifest's providers started
 * (Robolectric creates none), the core service created and bound as the system binds it, each activity the
 * app starts brought up in turn, and, after a run, the process-wide state dropped as a new process would.
 */
object AppHost {
    val app get() = RuntimeEnvironment.getApplication() as RemoteAssistantApplication
    var service: CoreService? = null

    fun boot() {
        FirebaseApp.clearInstancesForTest()
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // A phone has an Android id from its first boot.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        val created = Robolectric.buildService(CoreService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, CoreService::class.java), created.onBind(null))
        service = created
    }

    /** The state a new process would not have; the next test's Application starts from nothing. */
    fun shutdown() {
        for ((c, f) in listOf(CoreServiceSingleton::class.java to "instance",
                ZalteZaDatabase::class.java to "INSTANCE", ChatHistoryDatabase::class.java to "INSTANCE"))
            c.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        service = null
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the activity [intent] names, then each activity started after it, and returns the last one. */
    fun follow(intent: Intent, trail: MutableList<String> = mutableListOf()): Activity {
        var activity = start(intent)
        trail += activity.javaClass.simpleName
        while (true) {
            idle()
            val next = shadowOf(app).nextStartedActivity ?: return activity
            activity = start(next)
            trail += activity.javaClass.simpleName
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** The texts a person sees on [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun shot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
