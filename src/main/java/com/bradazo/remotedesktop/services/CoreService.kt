/*
 * Runs as a bound and started service that owns the client, server and remote-control bridges and
 * a chat message list for the session. onCreate registers a presenter with CoreServiceSingleton,
 * ends the process if the application's librariesLoaded flag is false, then prepares the
 * singleton, the chat database and the bridges. onStartCommand branches on the intent action. It
 * closes the session, stops the service, or by default shows a foreground notification whose Exit
 * button sends the close-session action back to this service. onDestroy silences voice and stops
 * both bridges on a background coroutine, then ends the whole process.
 */
package com.bradazo.remotedesktop.services

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.core.CoreServiceSingleton
import app.logwatch.ServiceEventListener
import app.meeting.toolbar.ToolbarCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.RemoteAssistantApplication
import com.bradazo.remotedesktop.activity.BroadcastImageActivity
import com.bradazo.remotedesktop.activity.MainActivity
import com.bradazo.remotedesktop.activity.SplashScreenActivity
import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge
import com.bradazo.remotedesktop.bridge.remoteControl.RemoteControlBridge
import com.bradazo.remotedesktop.bridge.serverControl.ServerControlBridge
import com.bradazo.remotedesktop.configs.ChatMessage
import com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDatabase
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CoreService : Service() {
    /**
     * The three bridges are null until onCreate. onDestroy dereferences the client and server
     * bridges with !!.
     */
    var clientControlBridge: ClientControlBridge? = null
    var serverControlBridge: ServerControlBridge? = null
    var remoteControlBridge: RemoteControlBridge? = null
    private val binder: IBinder = LocalBinder()
    /**
     * Registered with CoreServiceSingleton under this service's class for the service's lifetime.
     */
    private val sessionState =
        ServiceEventListener()
    var chatMessages = ArrayList<ChatMessage>()

    companion object {
        // The intent has no action, so starting the service with it takes the default notification
        // path in onStartCommand.
        fun createIntent(context: Context): Intent {
            return Intent(context, CoreService::class.java)
        }
    }

    /**
     * Class used for the client Binder; it hands the bound client this service.
     */
    inner class LocalBinder : Binder() {
        /**
         * Returns the outer instance, so a client that binds in the same process calls the
         * service's members directly.
         */
        val service: CoreService get() = this@CoreService
    }

    override fun onBind(intent: Intent?): IBinder {
        Log.d("CoreService", "onBind() $intent")
        FirebaseCrashlytics.getInstance().log("service_lifecycle" + ": onBind()")
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("CoreService", "onCreate()")
        FirebaseCrashlytics.getInstance().log("service_lifecycle" + ": onCreate()")
        // Registered under this class as key; onDestroy removes the entry with the same key.
        CoreServiceSingleton.instance.savePresenter(this::class.java, sessionState)

        // Status 0 ends the process before any bridge or database is created.
        if (!(application as RemoteAssistantApplication).librariesLoaded) {
            Log.d("CoreService", "onCreate() ~ABORTED~")
            exitProcess(0)
        }
        CoreServiceSingleton.getOrCreateInstance(applicationContext)
        ChatHistoryDatabase.getDatabase(applicationContext)


        clientControlBridge = ClientControlBridge()
        serverControlBridge = ServerControlBridge()
        remoteControlBridge = RemoteControlBridge()
    }

    override fun onDestroy() {
        Log.d("CoreService", "onDestroy")
        FirebaseCrashlytics.getInstance().log("service_lifecycle" + ": onDestroy()")
        // Voice output and input are switched off on the calling thread before the bridges stop.
        clientControlBridge!!.voiceControl.enabledOutput(false)
        clientControlBridge!!.voiceControl.enabledInput(false)

        // stop client & server
        GlobalScope.launch(Dispatchers.IO) {
            clientControlBridge!!.stop()
            serverControlBridge!!.stop()
            // Destroying the service ends the whole process, once both bridges stopped.
            exitProcess(0)
        }
        // This runs as soon as the coroutine is launched, not after it finishes. The presenter is
        // therefore removed while the bridges may still be stopping.
        CoreServiceSingleton.instance.deletePresenter(this::class.java)
    }

    override fun onRebind(intent: Intent?) {
        Log.d("CoreService", "onRebind")
        FirebaseCrashlytics.getInstance().log("service_lifecycle" + ": onRebind()")
        super.onRebind(intent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("CoreService", "onStartCommand()")
        FirebaseCrashlytics.getInstance().log("service_lifecycle" + ": onStartCommand()")

        // This action comes from the notification's Exit button built below.
        if (intent?.action == "action_close_session") {
            Log.d("CoreService", "onStartCommand() CLOSE SESSION!")
            FirebaseCrashlytics.getInstance().log("service_lifecycle" + ": onStartCommand() CLOSE SESSION!")
            try {
                val broadcastImagePresenter = CoreServiceSingleton.instance.getPresenter(
                    BroadcastImageActivity::class.java
                )

                // With no broadcast-image presenter, there is no session screen to close. The
                // service unbinds, drops its notification and stops itself.
                if (broadcastImagePresenter == null) {
                    Log.d("CoreService", "onStartCommand() BroadcastImagePresenter == NULL. Close app")
                    FirebaseCrashlytics.getInstance().log("service_lifecycle" + ": onStartCommand() BroadcastImagePresenter == NULL. Close app")

                    CoreServiceSingleton.instance.unbindService()
                    stopForeground(true)
                    stopSelf()
                    return START_NOT_STICKY
                } else {
                    Log.d("CoreService", "onStartCommand() BroadcastImagePresenter found. Close session normally")
                    FirebaseCrashlytics.getInstance().log("service_lifecycle" + ": onStartCommand() BroadcastImagePresenter found. Close session normally")
                    (broadcastImagePresenter as ToolbarCallback).setControlState(true)
                    return START_NOT_STICKY
                }
            } catch (t : Exception) {
                t.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(t)
                Log.d("CoreService", "onStartCommand() Exception. exitProcess(0)")
                FirebaseCrashlytics.getInstance().log("service_lifecycle" + ": onStartCommand() Exception. exitProcess(0)")
                exitProcess(0)
            }
        }

        if (intent?.action == "action_stop_service") {
            Log.d("CoreService", "onStartCommand() STOP!")
            FirebaseCrashlytics.getInstance().log("service_lifecycle" + ": onStartCommand() STOP!")
            // The three activities are marked destroyed in the singleton before the service stops.
            CoreServiceSingleton.instance.activityDestroyed(SplashScreenActivity::class.java.name)
            CoreServiceSingleton.instance.activityDestroyed(
                BroadcastImageActivity::class.java.name)
            CoreServiceSingleton.instance.activityDestroyed(MainActivity::class.java.name)
            stopForeground(true)
            stopSelf()
            return START_NOT_STICKY
        }

        // Session mode defaults to remote control; the value is not used further
        val sessionMode = intent?.getSerializableExtra("session_mode") as ClientControlBridge.ConnectionMode?
            ?: ClientControlBridge.ConnectionMode.REMOTE_CONTROL

        // Tapping the notification reopens the app through its package launch intent.
        val pendingIntent = PendingIntent.getActivity(
            this, 0,
            packageManager.getLaunchIntentForPackage("com.bradazo.remotedesktop"), PendingIntent.FLAG_IMMUTABLE
        )

        val closeSessionIntent = Intent(this, CoreService::class.java)
        closeSessionIntent.action = "action_close_session"
        // FLAG_CANCEL_CURRENT replaces any earlier close-session PendingIntent with request code
        // 0, so only the latest one stays valid.
        val closeSessionPendingIntent = PendingIntent.getService(
            this,
            0, closeSessionIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, "core_service_channel")
            .setContentTitle("Remote session")
            .setContentText("Click here to restore")
            .setSmallIcon(R.drawable.ic_core_service_notification_icon)
            .setColor(ContextCompat.getColor(this, R.color.colorAccent))
            .setContentIntent(pendingIntent!!)
            .addAction(R.drawable.ic_bottom_toolbar_remote_control_exit, "Exit", closeSessionPendingIntent)
            .build()

        // The fixed id 1 means later start commands replace the same notification instead of
        // adding one.
        startForeground(1, notification)
        // After the system kills the process, the service is not recreated automatically.
        return START_NOT_STICKY
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Log.d("CoreService", "onUnbind")
        FirebaseCrashlytics.getInstance().log("service_lifecycle" + ": onUnbind()")
        // The default returns false, so onRebind is not called on later binds.
        return super.onUnbind(intent)
    }
}
