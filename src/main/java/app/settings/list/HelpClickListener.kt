package app.settings.list

import android.view.View
import androidx.navigation.Navigation
import com.bradazo.remotedesktop.R

/**
 * Used as a SettingsElement clickListener. Tapping the row opens the instructions screen
 * in the options tab.
 */
object HelpClickListener : (View) -> Unit {

    override fun invoke(itemView: View) {
        itemView.setOnClickListener { view ->
            Navigation.findNavController(view).navigate(R.id.action_options_to_instructions)
        }
    }
}
