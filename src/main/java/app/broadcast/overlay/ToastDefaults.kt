/*
 * Declares an empty class; MessageQueue keeps one instance in its defaults field.
 */
package app.broadcast.overlay

class ToastDefaults
