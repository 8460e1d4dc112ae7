/*
 * Relays remote-session events to every presenter in the shared presenter map and keeps the latest
 * session state for later readers. Each callback logs, sometimes stores a flag, and then loops
 * over the map. Screen frames become bitmaps cached per monitor, and chat messages are also
 * written to the history database on an IO coroutine. Native session control is exposed through
 * external functions. Construction calls the native init and starts observing lastState, so state
 * changes reach presenters through that observer rather than directly.
 */
package com.bradazo.remotedesktop.bridge.clientControl

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.bridge.EventInterface
import com.bradazo.remotedesktop.configs.AlienConnection
import com.bradazo.remotedesktop.configs.ChatMessage
import com.bradazo.remotedesktop.configs.ClientDisconnectReasonCode
import com.bradazo.remotedesktop.configs.ClientVoiceContext
import com.bradazo.remotedesktop.configs.ErrorCodeType
import com.bradazo.remotedesktop.configs.State
import com.bradazo.remotedesktop.configs.SystemInfo
import com.bradazo.remotedesktop.configs.errorMessage
import com.bradazo.remotedesktop.configs.screenConfig.MultiMonitorMode
import com.bradazo.remotedesktop.configs.screenConfig.ScreenConfig
import com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDao
import com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDatabase
import com.bradazo.remotedesktop.db.chatHistory.ChatHistoryModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

class ClientEventHandler(private val screenConfigUpdateListener: ScreenConfigUpdateListener) {

    /**
     * Opened on the first chat message, inside the IO coroutine, so constructing the handler does
     * not touch the database.
     */
    private val chatHistoryDao: ChatHistoryDao by lazy {
        ChatHistoryDatabase.getDatabase(null).chatHistoryDao()
    }

    /**
     * Shared with the core service, and every event below loops over its values. ConcurrentHashMap
     * iteration tolerates presenters being added or removed during a broadcast without throwing.
     */
    private val presenterMap: ConcurrentHashMap<Class<*>, EventInterface> =
        CoreServiceSingleton.instance.presenters

    /**
     * Starts as Disconnected. stateChanged posts into it, and the observer registered in init
     * forwards each value to presenters.
     */
    val lastState = MutableLiveData<State>(State.Disconnected)

    /**
     * These flags keep the last value reported by their callbacks, so a reader can query them
     * later without waiting for a new event.
     */
    var isModernScreenConfig = false
    var remoteControlEnabled = false
    var isSecureDesktop = false
    var onSessionVideoRecord = false
    var screenConfig: ScreenConfig? = null
    var screenConfigJSON: JSONObject? = null
    /**
     * Holds the last frame per monitor index. resendAllImagesToPresenters replays it, and it is
     * emptied whenever the screen configuration changes.
     */
    private val bitmapMap = HashMap<Int,Bitmap>()

    fun onIsSecureDesktop(isSecureDesktopJNI: Boolean) {
        log("onIsSecureDesktop $isSecureDesktopJNI")
        isSecureDesktop = isSecureDesktopJNI
        presenterMap.forEach {
            it.value
        }
    }

    fun onIsModernScreenConfig(isModernScreenConfigJNI: Boolean) {
        log("onIsModernScreenConfig $isModernScreenConfigJNI")
        isModernScreenConfig = isModernScreenConfigJNI
        presenterMap.forEach {
            it.value.onIsModernScreenConfig(isModernScreenConfigJNI)
        }
    }

    fun onChatMessage(message: ChatMessage) {
        log("onChatMessage $message")

        // Persistence runs on an IO coroutine and is not awaited, so the in-memory list and
        // presenters below receive the message before, or even without, a database row.
        GlobalScope.launch(Dispatchers.IO) {
            screenConfigUpdateListener.connParameters?.let { connParams ->
                chatHistoryDao.insert(
                    ChatHistoryModel(message).apply {
                        // The stored id follows the connection mode: a meeting keys history by
                        // invitationId, and remote control keys it by serverId.
                        serverId =
                        when (ClientControlBridge.getConnectionMode(connParams)) {
                            ClientControlBridge.ConnectionMode.MEETING -> connParams.invitationId
                            ClientControlBridge.ConnectionMode.REMOTE_CONTROL -> connParams.serverId
                        }
                    }
                )
            } ?: let {
                // Without connection parameters the message is not persisted, but it is still
                // delivered below.
                Log.d("EventHandler", "ERROR onChatMessage():  Connection parameters = null")
            }
        }
        CoreServiceSingleton.instance.chatMessages.add(message)
        presenterMap.forEach {
            it.value.onChatMessage(message)
        }
    }


    fun onChatTypeNotification(clientId: String, computerName: String, isTyping: Boolean) {
        log("onChatTypeNotification $clientId $computerName $isTyping")
        presenterMap.forEach {
            it.value.onChatTypeNotification(clientId, computerName, isTyping)
        }
    }

    fun remouteControlEnabledChange(enabled: Boolean) {
        log("remouteControlEnabledChange $enabled")
        remoteControlEnabled = enabled
        presenterMap.forEach {
            it.value.remouteControlEnabledChange(enabled)
        }
    }


    fun onClientVoiceContext(context: ClientVoiceContext) {
        log("onClientVoiceContext")

        presenterMap.forEach {
            it.value.onClientVoiceContext(context)
        }
    }


    fun mouseCursorChanged(cursorType: Long) {
        log("mouseCursorChanged")
        presenterMap.forEach {
            it.value.mouseCursorChanged(cursorType)
        }
    }


    fun onIsGeneralAccessEnable(isEnable: Boolean) {
        log("onIsGeneralAccessEnable $isEnable")
        presenterMap.forEach {
            it.value.onIsGeneralAccessEnable(isEnable)
        }
    }

    /**
     * Only logs; this overload forwards nothing to presenters.
     */
    fun onError(errorCodeType: Int, code: Int) {
        log("onError() ${com.bradazo.remotedesktop.configs.errorMessage(ErrorCodeType.getError(errorCodeType), code)}")
    }

    fun onError(errorCodeType: Int, code: Int, msg: String) {
        // Here errorCodeType is decoded as a client disconnect reason, both in the log text and in
        // the code passed to presenters, while code and msg pass through unchanged.
        log("onError() \n      clientDisconnectReason: ${errorMessage(ErrorCodeType.ClientDisconnectReason, errorCodeType)}\n      errorCode: $code\n      message: $msg")
        presenterMap.forEach {
            it.value.onError(ClientDisconnectReasonCode.getError(errorCodeType), code, msg)
        }
    }

    fun onAlienConnected(alienConnections: ArrayList<AlienConnection>) {
        log("onAlienConnected")
        presenterMap.forEach {
            it.value.onAlienConnected(alienConnections)
        }
    }

    fun unattendedAccessUsersList(
        nameList: ArrayList<String>,
        userWithRaInConnectionIndex: Int
    ) {
        log("unattendedAccessUsersList $nameList userWithRaInConnectionIndex: $userWithRaInConnectionIndex")
        presenterMap.forEach {
            it.value.unattendedAccessUsersList(nameList, userWithRaInConnectionIndex)
        }
    }

    external fun start()
    external fun stop()
    external fun pause()
    external fun cnct()
    external fun changeDeviceName(deviceName: String)
    external fun customPasswordForUnattended(password: String)
    external fun onRequestEntranceMode(entranceMode: Boolean)
    external fun onRequestPin(pin: String)
    external fun onStandardConnection()
    external fun onUnattendedAccessRequest()
    external fun serverSystemInfo(): SystemInfo
    external fun unattendedConnect(serverId: String, password: String, savePassword: Boolean)


    // Without a stored log directory, falls back to the app's files directory.
    external fun init(
        osVersion: String, displayName: String, androidId: String,
        email: String, passwordHash: String, coreVersion: String,
        logPath:String = CoreServiceSingleton.instance.logPath
            ?: ((CoreServiceSingleton.instance.context?.applicationContext?.filesDir?.absolutePath
                ?: "/data/user/0/com.bradazo.remotedesktop/files") + "/testDir/log")
    )


    external fun registrateV2(
        userName: String,
        mail: String,
        passwordHash: String,
        agreeForNews: Boolean,
        agreeForOffers: Boolean,
        agreeForPoductInfo: Boolean,
        unattendedAgree: Boolean,
        requestInvitationInfo: Boolean,
        projectTermsAgreed: Boolean,
        saasTestUser: Int,
        memberCode: String
    )

    private fun combineTwoImage(bitmap1: Bitmap, bitmap2: Bitmap): Bitmap {
        val width: Int
        val height: Int
        if (bitmap1.width > bitmap2.width) {
            width = bitmap1.width + bitmap2.width
            height = bitmap1.height
        } else {
            width = bitmap2.width + bitmap2.width
            height = bitmap1.height
        }
        val comboImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(comboImage)
        canvas.drawBitmap(bitmap1, 0f, 0f, null)
        canvas.drawBitmap(bitmap2, bitmap1.width.toFloat(), 0f, null)
        return comboImage
    }

    /**
     * Ignored until screenConfigUpdate has stored a configuration. The pixel array carries no
     * dimensions, so height comes from the configuration and width is derived from the array
     * length.
     */
    fun screenUpdate(monitorIndex: Int, screenImage: IntArray) {
        screenConfig?.let { screenConfig ->
            val startTime = System.currentTimeMillis()
            var height = 0
            // Only NONE looks up the monitor the frame belongs to. WINDOWS reads the first active
            // monitor, and JOIN does not use this index.
            val activeMonitorIndex = when (screenConfig.multiMonitorMode) {
                MultiMonitorMode.WINDOWS -> 0
                MultiMonitorMode.JOIN -> 0
                MultiMonitorMode.NONE -> monitorIndex
            }

            var width = when (screenConfig.multiMonitorMode) {

                MultiMonitorMode.NONE, MultiMonitorMode.WINDOWS -> {

                    height = screenConfig.activeMonitors[activeMonitorIndex].size.height
                    // Example: a 1920x1080 monitor sends 2,073,600 pixels, and 2,073,600 / 1080
                    // gives a width of 1920. Integer division drops any remainder, and a height of
                    // 0 throws here, outside the try below.
                    screenImage.size / height
                }

                MultiMonitorMode.JOIN -> {
                    // Joined monitors use the tallest height. With monitors of 1920x1080 and
                    // 2560x1440 arriving as (1920 + 2560) * 1440 = 6,451,200 pixels, width is 4480
                    // and height is 1440.
                    var maxHeight = 0
                    screenConfig.activeMonitors.forEach {
                        if (it.size.height > maxHeight)
                            maxHeight = it.size.height
                    }
                    height = maxHeight
                    screenImage.size / height
                }
            }




            log("screenUpdate ${screenImage.size} monitorIndex: $monitorIndex width = $width height = $height")
            val frameBitmap = try {

                // createBitmap rejects a zero width, which happens when the array holds fewer
                // pixels than the height. Such a frame is dropped without touching the cache or
                // presenters.
                Bitmap.createBitmap(screenImage, width, height, Bitmap.Config.ARGB_8888)

            } catch (e: Exception) {
                log("exception")
                return
            }


            // Keyed by the incoming monitorIndex, not activeMonitorIndex, so replay sends each
            // frame back with the index it arrived with.
            bitmapMap[monitorIndex] = frameBitmap

            presenterMap.forEach {
                it.value.screenUpdate(frameBitmap, monitorIndex)
            }

            val elapsed = System.currentTimeMillis() - startTime
            Log.d("Performance", "create bitmap time = ${elapsed}ms")
        }


    }

    fun log(text: String) {

        Log.d(LOG_TAG, text)

    }

    /**
     * Sends every cached frame to every presenter again, so a presenter gets each monitor's latest
     * image without waiting for new frames.
     */
    fun resendAllImagesToPresenters() {
        presenterMap.forEach { eventInterface ->
            for ((index, bitmap) in bitmapMap) {
                eventInterface.value.screenUpdate(bitmap = bitmap, index = index)
            }
        }
    }

    @Throws(JSONException::class)
    fun screenConfigUpdate(screenConfig: ScreenConfig, json: String) {
        // The config is stored before the JSON is parsed. If parsing throws, screenConfig is
        // already replaced, but the listener, cache and presenters are left untouched.
        this.screenConfig = screenConfig
        this.screenConfigJSON = JSONObject(json)
        // The listener is told first, then stale frames of the old geometry are dropped, and only
        // then do presenters see the new configuration.
        screenConfigUpdateListener.screenConfigUpdated(screenConfig)
        bitmapMap.clear()


        presenterMap.forEach {
            it.value.screenConfigUpdate(screenConfig)
        }

        log("screenConfigUpdate $screenConfigJSON")

    }

    /**
     * Reconnects through cnct only when the last state is Disconnected. lastState.value lags any
     * state still queued by postValue, so a just-posted change may not be visible yet.
     */
    fun callbackStopFinished() {
        log("callbackStopFinished")


        if (lastState.value == State.Disconnected)
            cnct()


    }

    fun onSessionVideoRecord(value: Boolean) {
        log("onSessionVideoRecord")
        onSessionVideoRecord = value
        presenterMap.forEach {
            it.value.onSessionVideoRecord(value)
        }
    }

    fun stateChanged(stateMessage: String, stateCode: Int) {


        // postValue delivers on the main thread, so the observer in init runs there whichever
        // thread reports the change. Several posts before delivery collapse into the last one.
        val state = State.getState(stateCode)

        lastState.postValue(state)


        log("stateChanged() $state --- Msg $stateMessage")
    }

    companion object {
        const val LOG_TAG = "ClientEventHandler"
    }

    /**
     * Runs after all property initializers above, so lastState and presenterMap exist before they
     * are used here. The native init receives fixed account values and an OS string built from the
     * release number.
     */
    init {

        Log.d(LOG_TAG, "ClientEventHandler CREATED!")

        val osVersion = "android ${Build.VERSION.RELEASE}"

        init(
            osVersion,
            CoreServiceSingleton.instance.displayName.toString(),
            CoreServiceSingleton.instance.androidId,
            "user@mail.example",
            "",
            "1.2.1.15"
        )




        // observeForever must be called on the main thread, so the handler has to be constructed
        // there, and the observer is never removed. It fires at once with the initial Disconnected
        // value, resetting connection parameters and notifying presenters during construction.
        lastState.observeForever { state ->

            if (state == State.Disconnected) {
                screenConfigUpdateListener.resetConnectionParameters()
            }

            // Every presenter in the shared map must implement ClientEventInterface, or this cast
            // throws ClassCastException inside the observer.
            presenterMap.forEach {
                (it.value as ClientEventInterface).stateChanged(state)
            }
        }
    }


}
