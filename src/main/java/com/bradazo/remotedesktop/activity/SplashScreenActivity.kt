/*
 * Serves as the launch screen. It shows the system splash and stops with an error view if the
 * native libraries failed to load. Otherwise it binds the core service and decides where to go
 * inside that bind callback, so the bridge and presenters are only read once the service is bound.
 * A deep link carrying a session id registers and connects a ConnectController for MainActivity,
 * then opens BroadcastImageActivity with the parsed parameters. Without a link, the bridge's last
 * connection state picks the outcome: open the main screen, resume the active session, simply
 * finish, or report the state and restart the app.
 */
package com.bradazo.remotedesktop.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.TaskStackBuilder
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import app.core.CoreServiceSingleton
import app.addressbook.ConnectController
import app.addressbook.LifecycleLoggingActivity
import app.addressbook.OpenMainActivityAction
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.RemoteAssistantApplication
import com.bradazo.remotedesktop.bridge.EventInterface
import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge
import com.bradazo.remotedesktop.configs.ConnectionParameters
import com.bradazo.remotedesktop.configs.InvitationType
import com.bradazo.remotedesktop.configs.State

/**
 * Keeps no fields of its own; every decision reads the shared CoreServiceSingleton state after
 * binding.
 */
class SplashScreenActivity : LifecycleLoggingActivity() {

    companion object {


        /**
         * Re-enters a session that is already running by building a back stack that holds only
         * BroadcastImageActivity, with the connection mode under "session_mode", then finishes the
         * splash. If the bridge has no connection parameters, the !! throws, and that or any other
         * failure lands in the catch and restarts the app instead.
         */
        @JvmStatic
        fun openActiveSession(activity: SplashScreenActivity) {
            try {
                Log.d("SplashScreen",
                    "State = ${CoreServiceSingleton.instance.clientControlBridge.lastConnectionState().value}")
                with(TaskStackBuilder.create(activity)) {
                    val connectionParameters = CoreServiceSingleton.instance.clientControlBridge.getConnectionParameters()!!
                    val connectionMode: ClientControlBridge.ConnectionMode = ClientControlBridge.getConnectionMode(connectionParameters)
                    val activityIntent = Intent(activity, BroadcastImageActivity::class.java)
                    activityIntent.putExtra(
                        "session_mode",
                        ClientControlBridge.getConnectionMode(
                            CoreServiceSingleton.instance.clientControlBridge.getConnectionParameters()!!))
                    addNextIntent(activityIntent)
                    startActivities()
                }
                // The toast and finish run only after the activities were started without
                // throwing.
                Toast.makeText(activity, "Session is active", Toast.LENGTH_SHORT).show()
                activity.finish()
            } catch (e: Exception) {
                CoreServiceSingleton.instance.restartApp()
            }
        }


        /**
         * Records an IllegalArgumentException naming the state in Crashlytics, then restarts the
         * app. It goes through getOrCreateInstance rather than instance to obtain the singleton.
         */
        @JvmStatic
        fun reportUnexpectedState(activity: SplashScreenActivity, state: State) {
            FirebaseCrashlytics.getInstance().recordException(IllegalArgumentException("Strange state = $state"))
            CoreServiceSingleton.getOrCreateInstance(activity.applicationContext).restartApp()
        }

        /**
         * Opens the broadcast screen for a new session, passing the parameters and the screen
         * centre in pixels as floats. For example, 1080 x 2400 gives 540.0 and 1200.0, and an odd
         * width such as 1081 keeps its half as 540.5. The splash then finishes so it is not left
         * behind the broadcast screen.
         */
        @JvmStatic
        fun launchBroadcast(activity: SplashScreenActivity, connectionParameters: ConnectionParameters) {
            val displayWidth = activity.resources.displayMetrics.widthPixels
            val displayHeight = activity.resources.displayMetrics.heightPixels
            val centerX = displayWidth / 2f
            val centerY = displayHeight / 2f
            val broadcastIntent = Intent(activity, BroadcastImageActivity::class.java)
            broadcastIntent.putExtra("connection_parameters", connectionParameters)
            broadcastIntent.putExtra("x_coordinat", centerX)
            broadcastIntent.putExtra("y_coordinat", centerY)
            activity.startActivity(broadcastIntent)
            activity.finish()
        }

    }

    /**
     * Name handed to the LifecycleLoggingActivity base class.
     */
    override fun getScreenName(): String {
        return "SplashScreenActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        installSplashScreen()
        setContentView(R.layout.activity_splash_screen)

        // The application reports whether its native libraries loaded; if they did not, nothing
        // else on this screen can run.
        val unsupportedAbis = !(application as RemoteAssistantApplication).librariesLoaded
        if (unsupportedAbis) {
            val rootLayout = findViewById<ConstraintLayout>(R.id.rootLayout)
            // The error view is inflated without attaching so it can get its ABI message before
            // being added to the root layout.
            val snapView: View = LayoutInflater.from(this).inflate(R.layout.aw_snap, rootLayout, false)
            snapView.findViewById<TextView>(R.id.textViewAwSnapDescription).setText(R.string.aw_snap_abi_error)
            rootLayout.addView(snapView)
            // The load error may be null, in which case a generic exception is attached as the
            // cause so the report still has one.
            val libraryLoadError = (application as RemoteAssistantApplication).libraryLoadError
            val message = "Chrome OS={false} " +
                    "Unsupported ABIs={${unsupportedAbis}} Arch={${System.getProperty("os.arch")}}"
            Log.d("Other", message)
            FirebaseCrashlytics.getInstance().recordException(UnsupportedOperationException(
                message, libraryLoadError ?: Exception("Placeholder")))
            // Returning here skips both deep-link handling and service binding, leaving only the
            // error view on screen.
            return
        }
        // Yields null when the activity was started without data or when the link carries no id,
        // which selects the normal start path below.
        val connectionParametersParsed = intent.data?.let { uri ->
            val data = uri.toString()
            var id: String? = null
            var key: String? = null
            var m: String? = null
            var e: String? = null
            var c: String? = null
            // After the 8-character prefix come '&'-separated arguments, each named by its first character
            data.substring(8).split("&").forEach {
                // Each argument is named by its first character and the rest is its value, so
                // "sABC&kXYZ" gives id "ABC" and key "XYZ"; a repeated letter keeps the last
                // value, and an empty argument is logged as strange.
                when (it.firstOrNull()) {
                    's' -> id = it.substring(1)
                    'k' -> key = it.substring(1)
                    'm' -> m = it.substring(1)
                    'e' -> e = it.substring(1)
                    'c' -> c = it.substring(1)
                    else -> Log.d("DeepLink", "Strange argument = $it")
                }
            }

            // Logs the raw link and every parsed field, including the key.
            Log.d("DeepLink", "data = $data")
            Log.d("DeepLink", "id = $id; key = $key, m = $m; e = $e; c = $c")

            if (id != null) {
                // Without a key the request needs no encryption; with a key it becomes a view-only
                // request that requires encryption with that key.
                val connectionParameters = if (key ==null ) ConnectionParameters(id!!, encryptionRequired = false)
                else ConnectionParameters(id!!, "", "",false, false,
                    isPrimary = false, encryptionRequired = true, false,false, InvitationType.Invitation, key!!)
                Log.d("DeepLink", "connectionParameters = $connectionParameters")
                connectionParameters
            } else {
                Log.d("DeepLink", "ID from deeplink = NULL. Starting app normally")
                null
            }
        }

        // Deep-link path: a new session is started only if no other one is under way.
        if (connectionParametersParsed != null) {
            // Everything below runs in the callback once the core service is bound.
            CoreServiceSingleton.getOrCreateInstance(applicationContext).createAndBindService {
                Log.d("CoreService", "SplashScreenAfterServiceBound")
                val activityClass: Class<*> = MainActivity::class.java
                // Make sure a presenter is registered for MainActivity
                val presenter: EventInterface? =
                    CoreServiceSingleton.getOrCreateInstance(applicationContext).getPresenter(activityClass)
                // Creates and saves a ConnectController from both bridges when none is stored yet.
                // An existing presenter is cast, which throws if it is of another type.
                if (presenter == null) {
                    val controller = ConnectController(
                        CoreServiceSingleton.instance.clientControlBridge,
                        CoreServiceSingleton.instance.serverControlBridge)
                    CoreServiceSingleton.instance.savePresenter(activityClass, controller)
                } else {
                    presenter as ConnectController
                }
                // Only Disconnected and Connected count as idle. Any other state means a session
                // is running, so the link is dropped with a toast.
                when (CoreServiceSingleton.getOrCreateInstance(applicationContext).clientControlBridge.lastConnectionState().value) {
                    State.Disconnected, State.Connected -> {
                        // The broker link is connected as MainActivity's controller connects it,
                        // so the session can register once it is up.
                        (CoreServiceSingleton.instance.getPresenter(activityClass) as ConnectController).connect()
                        // launchBroadcast also finishes this activity.
                        launchBroadcast(this, connectionParametersParsed)
                    }
                    else -> {
                        Toast.makeText(applicationContext, "Session already running", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }
        } else {
            // Normal start: the last connection state chooses where to go.
            CoreServiceSingleton.getOrCreateInstance(applicationContext).createAndBindService {
                when (CoreServiceSingleton.getOrCreateInstance(applicationContext).clientControlBridge.lastConnectionState().value) {
                    // Lost or merely established network states are not expected at launch; each
                    // is reported, and the app is restarted.
                    State.ServerConnectionLost -> {
                        reportUnexpectedState(this, State.ServerConnectionLost)
                    }
                    State.NetworkConnectionLost -> {
                        reportUnexpectedState(this, State.NetworkConnectionLost)
                    }
                    State.NetworkConnectionEstablished -> {
                        reportUnexpectedState(this, State.NetworkConnectionEstablished)
                    }
                    State.Disconnected, State.Connected -> {
                        // Idle state: the service is bound again, this time with an action that
                        // opens the main activity.
                        CoreServiceSingleton.getOrCreateInstance(applicationContext).createAndBindService(OpenMainActivityAction(this))
                    }
                    // A session being set up or already started is resumed on the broadcast
                    // screen.
                    State.ConnectionInProgress, State.ClientStarted -> {
                        openActiveSession(this)
                    }
                    State.ClientPaused -> {
                        reportUnexpectedState(this, State.ClientPaused)
                    }
                    State.ClientUnattendedRegisterAfterSrvShutdownInProgress -> {
                        reportUnexpectedState(this, State.ClientUnattendedRegisterAfterSrvShutdownInProgress)
                    }
                    // In these client and registration states the splash just finishes without
                    // opening any screen.
                    State.ClientConnectionInProgress,
                    State.ClientConnected,
                    State.ClientKeyRequestInProgress,
                    State.ClientKeyAccepted,
                    State.ClientWaitPin,
                    State.ClientLoginInProgress,
                    State.ClientLoggedIn,
                    State.ClientRedirectionInProgress,
                    State.ClientUnattendedAccessRequestInProgress,
                    State.ClientWaitCustomPassword,
                    State.ClientWait2FaCode,
                    State.ClientWaitSvUa2FaCode,
                    State.ClientUnattendedAccessWaitChoosingWayOfConnection,
                    State.ClientUnattendedAccessRemoteStartInProgress,
                    State.ClientUnattendedAccessRemoteStarted,
                    State.RegisterInProgress,
                    State.Registered -> {
                        // Closes the splash and starts no other activity.
                        finish()
                    }
                    else -> {
                    }
                }
            }
        }
    }
}
