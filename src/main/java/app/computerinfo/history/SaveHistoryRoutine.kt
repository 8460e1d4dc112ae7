package app.computerinfo.history

import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.fragments.computerInfoFragment.ComputerInfoFragment
import kotlinx.coroutines.CoroutineScope

/**
 * The disable-encryption job launched from the computer-info screen's switch, which has already
 * cleared the flag.
 */
class SaveHistoryRoutine(val fragment : ComputerInfoFragment) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = run()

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
