package app.cursor2

/**
 * A callback taking two floats that does nothing.
 */
object NoOpFloatsAction : (Float, Float) -> Unit {
    /**
     * Both values are ignored, so any pair, including NaN, is accepted.
     */
    override fun invoke(x: Float, y: Float) {}
}
