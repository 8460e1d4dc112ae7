package app.cursor2

/**
 * A view part that the session screen can lock against touch input, tell about cursor changes
 * and release when it goes away.
 */
interface CoroutineLauncher {
    /**
     * While true, touches do not move or zoom this part.
     */
    var inputLock: Boolean

    fun onCursorChanged() {}

    /**
     * Stops the coroutine work this part started; parts that start none keep this empty.
     */
    fun cancelScope() {}

    fun release() {
        cancelScope()
    }
}
