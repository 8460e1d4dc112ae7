package app.computerinfo.history

import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.fragments.computerInfoFragment.ComputerInfoFragment

class SaveHistoryRoutine(val fragment : ComputerInfoFragment) {

    /**
     * Stores the fragment's current model in the history database; does nothing when no model is
     * set.
     */
    suspend fun run() {
       if (fragment.currentModel != null) {
            ZalteZaDatabase.getDatabase(fragment.activity?.applicationContext)
                .zalteZaDao().insert(fragment.currentModel!!)
        }
    }
}
