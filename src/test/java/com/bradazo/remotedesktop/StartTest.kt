/*
 * Launches the app as a phone would. It boots AppHost, follows the launcher intent to wherever the
 * chain of started activities ends, saves a picture of that screen, and prints the trail and the
 * visible texts. It then checks that the landing screen is the main screen, with its four tabs and
 * the server bridge connected.
 */
package com.bradazo.remotedesktop

import com.bradazo.remotedesktop.activity.MainActivity
import app.core.CoreServiceSingleton
import com.bradazo.remotedesktop.configs.State
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): launches the app from its launcher intent, as a phone does, prints the
 * activities it passes and the screen it lands on, and writes a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @After
    fun tearDown() = AppHost.shutdown()

    @Test
    fun launcherLandsOnMainScreenWithServerLinkConnected() {
        // follow() does not boot, so the providers and the core service are set up explicitly
        // first.
        AppHost.boot()
        val trail = mutableListOf<String>()
        val screen = AppHost.follow(AppHost.launcherIntent(), trail)
        // With GraphicsMode NATIVE, drawing produces real pixels, so the saved picture shows the
        // screen.
        AppHost.shot(screen, File("target/start.png"))
        println("Started: ${trail.joinToString(" -> ")}")
        println("Screen: ${AppHost.texts(screen.window.decorView).joinToString(" | ")}")
        println("Picture: target/start.png")

        assertTrue(screen is MainActivity)
        assertTrue(AppHost.texts(screen.window.decorView).containsAll(listOf("Remote control", "Meeting", "Address book", "Options")))
        assertEquals(State.Connected, CoreServiceSingleton.instance.serverControlBridge.lastConnectionState().value)
    }
}
