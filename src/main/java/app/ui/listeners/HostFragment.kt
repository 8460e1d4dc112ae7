/*
 * Gives each subclass's toolbarWithBackArrow a back arrow whose clicks go to a BackClickListener
 * built with this fragment. Subclass layouts need that toolbar, and overrides must call super.
 */
package app.ui.listeners

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.bradazo.remotedesktop.R

abstract class HostFragment : Fragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Toolbar>(R.id.toolbarWithBackArrow).apply {
            setNavigationIcon(R.drawable.ic_arrow_back)
            setNavigationOnClickListener(BackClickListener(this@HostFragment))
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
