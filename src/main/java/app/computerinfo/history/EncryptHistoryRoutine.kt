/*
 * Runs the switch-on job: it marks the fragment's current history record as encrypted and writes
 * it back through the DAO. Nothing happens when no record is shown.
 */
package app.computerinfo.history

import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.fragments.computerInfoFragment.ComputerInfoFragment
import kotlinx.coroutines.CoroutineScope

/**
 * The enable-encryption job launched from the computer-info screen's switch.
 */
class EncryptHistoryRoutine(val fragment : ComputerInfoFragment) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope is ignored; all the work is in run.
     */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // The flag is set on the shared model object before it is saved, so the fragment sees the
        // change even before the insert finishes.
        fragment.currentModel?.encryptionOn = true
        if (fragment.currentModel != null) {
            ZalteZaDatabase.getDatabase(fragment.activity?.applicationContext)
                .zalteZaDao().insert(fragment.currentModel!!)
        }
    }

}
