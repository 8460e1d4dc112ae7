package app.chat

import android.widget.TextView

/**
 * Lets the adapter register message body views for the host's context menu.
 */
interface ContextMenuRegistrar {
  fun registerForContextMenu(textView: TextView)
}
