/*
 * Shows the details of one saved connection passed in through navigation arguments and keeps them
 * in step with the database. onCreateView inflates the layout and records the details layout's
 * height. onViewCreated wires the click and toggle listeners, then calls bindModel with the
 * argument model and position. bindModel copies the model into currentModel and fills the views.
 * On resume, and after the encryption key changes, the stored row is reread on the IO dispatcher
 * and rebound on Main. The non-null assertions on binding rely on calls coming between view
 * creation and onDestroyView, which clears it.
 */
package com.bradazo.remotedesktop.fragments.computerInfoFragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import app.computerinfo.history.ComputerInfoFragmentArgs
import app.computerinfo.history.ConnectionClickListener
import app.computerinfo.history.EncryptKeyClickListener
import app.computerinfo.history.EncryptionToggleListener
import app.computerinfo.history.HistoryCallback
import app.core.CoreServiceSingleton
import app.dialog.alert.EncryptionKeyAlertDialog
import app.ui.binding.DetailsBinding
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.MainActivity
import com.bradazo.remotedesktop.bridge.remoteControl.RemoteControlBridge
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat

class ComputerInfoFragment : Fragment(), EncryptionKeyAlertDialog.Callback {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    var binding: DetailsBinding? = null
    var currentModel: ZalteZaModel? = null
    var sourceIndex: Int = 0

    var activityBridge: HistoryCallback? = null
    /**
     * Recorded before bindModel runs, so it reflects the details layout at its full content rather
     * than the collapsed height of 0.
     */
    var measuredHeight = 0
    private val dateFormat = SimpleDateFormat("dd MMM yyyy, HH:mm")

    companion object {
        const val NO_SELECTION = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val timeBefore = System.currentTimeMillis()
        val rootView = inflater.inflate(R.layout.fragment_computer_info, container, false)
        binding = DetailsBinding.bind(rootView)
        binding?.let {
            it.detailsLayout.measure(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            measuredHeight = it.detailsLayout.measuredHeight
        }
        val timeAfter = System.currentTimeMillis()
        val elapsed = timeAfter - timeBefore
        Log.d("Performance", "computerInfo time = ${elapsed}ms")
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each listener is given the fragment itself.
        binding!!.detailsLayout.setOnClickListener(EncryptKeyClickListener(this))
        binding!!.actionButton.setOnClickListener(ConnectionClickListener(this))
        binding!!.toggle.setOnCheckedChangeListener(EncryptionToggleListener(this))
        val args: ComputerInfoFragmentArgs by navArgs()
        bindModel(args.zalteZa, args.position)
    }

    private fun bindModel(model: ZalteZaModel?, position: Int) {
        // A null model leaves currentModel as it was; otherwise currentModel becomes a new
        // instance built from the model's fields.
        model?.let { model ->
            this.currentModel = ZalteZaModel(
                connectionId = model.connectionId,
                computerName = model.computerName,
                systemId = model.systemId,
                lastConnectionDate = model.lastConnectionDate,
                encryptionOn = model.encryptionOn,
                encryptionKey = model.encryptionKey,
                comment = model.comment,
                isComputerNameEdited = model.isComputerNameEdited
            )
        }
        this.sourceIndex = position
        try {
            // A null currentModel gives a null name, which is not equal to "", so the name branch
            // runs and the text is null. Only an empty name shows the formatted connection id
            // under the id title.
            binding?.textViewNameOrId?.text = if (currentModel?.computerName != "") {
                binding?.titleView?.setText(R.string.computer_info_name)
                currentModel?.computerName
            } else {
                binding?.titleView?.setText(R.string.computer_info_id)
                val connectionId = currentModel?.connectionId ?: "000000000"
                val idBuilder = StringBuilder(connectionId)
                formatConnectionId(idBuilder)
            }
            binding?.textViewSystem?.text = currentModel?.systemId.toString()
            binding?.textViewLastConnection?.text = ""
            val lastDate = currentModel?.lastConnectionDate
            lastDate?.let {
                // A date at epoch zero counts as no connection, so the blank text set above stays.
                if (it.time != 0L) {
                    binding?.textViewLastConnection?.text = dateFormat.format(it)
                }
            }
            binding?.toggle?.isChecked = currentModel?.encryptionOn ?: false
            binding?.let {
                if (it.toggle.isChecked) {
                    it.detailsLayout.alpha = 1f
                } else {
                    // With encryption off, the details are hidden by both transparency and a zero
                    // height.
                    it.detailsLayout.alpha = 0f
                    it.detailsLayout.layoutParams.height = 0
                    it.optionsLayout.requestLayout()
                }
            }
            binding?.textViewEncryptionKey?.text = currentModel?.encryptionKey ?: ""
            binding?.textViewComment?.text = ""
            // INVISIBLE keeps the title's space. The title is shown only when the comment is not
            // blank.
            binding?.textViewCommentTitle?.visibility = View.INVISIBLE
            currentModel?.comment?.let {
                if (it.isNotBlank()) {
                    binding?.textViewCommentTitle?.visibility = View.VISIBLE
                    binding?.textViewComment?.text = it
                }
            }
        } catch (exception: NullPointerException) {
        }
    }

    // Groups the id with single spaces at positions 3 and 7, dropping any other spaces.
    private fun formatConnectionId(idBuilder: StringBuilder): String {
        // An empty builder returns "Empty" and is left unchanged.
        if (idBuilder.isEmpty()) return "Empty"
        if (idBuilder.last() == ' ') idBuilder.deleteCharAt(idBuilder.length - 1)
        // The range is fixed at the starting length, so deletions can push later indices past the
        // end; those are caught and skipped. A deletion also shifts the next character into index
        // i, and that character is not checked. Example: "12 3456789" loses its space at index 2
        // and becomes "123456789".
        for (i in 0..<idBuilder.length) {
            try {
                if (i != 3 && i != 7 && (idBuilder[i] == ' ')) {
                    idBuilder.deleteCharAt(i)
                }
            } catch (exception: IndexOutOfBoundsException) {
                continue
            }
        }
        // Position 3 is filled first, so index 7 counts the space already inserted. "123456789"
        // becomes "123 456789", then "123 456 789".
        listOf(3, 7).forEach {
            if (idBuilder.length > it) {
                if (idBuilder[it] != ' ') {
                    idBuilder.insert(it, " ")
                }
            }
        }
        return idBuilder.toString()
    }

    override fun onDismiss() {
    }

    override fun onCancelled() {
        // Cancelling the dialog with the toggle on turns it off unless the model's stored key
        // passes validateBase64.
        if (binding!!.toggle.isChecked) {
            val bridge: RemoteControlBridge =
                CoreServiceSingleton.instance.remoteControlBridge
            if (!bridge.validateBase64(currentModel?.encryptionKey ?: "")) {
                binding!!.toggle.isChecked = false
            }
        }
    }

    /**
     * keyValue is not read. The row is looked up again by connection id, or by "err" when no model
     * is bound.
     */
    override fun onEncryptionKeyChanged(keyValue: Int?) {
        GlobalScope.launch(Dispatchers.IO) {
            val zalteZaDao =
                ZalteZaDatabase.getDatabase(context).zalteZaDao()
            val storedModel =
                zalteZaDao.getItemById(currentModel?.connectionId ?: "err")
            storedModel?.let {
                // bindModel writes to views, so it is posted back to the main dispatcher.
                GlobalScope.launch(Dispatchers.Main) {
                    bindModel(storedModel, sourceIndex)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads only when a model was bound earlier; before that there is no id to look up.
        currentModel?.let {
            GlobalScope.launch(Dispatchers.IO) {
                val zalteZaDao =
                    ZalteZaDatabase.getDatabase(context).zalteZaDao()
                val storedModel = zalteZaDao.getItemById(it.connectionId)
                storedModel?.let {
                    GlobalScope.launch(Dispatchers.Main) {
                        bindModel(storedModel, sourceIndex)
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be MainActivity, and its presenter is kept as the history callback.
        activityBridge = (context as MainActivity).presenter
    }

    override fun onDestroyView() {
        // Releases the callback and the binding together with the view.
        activityBridge = null
        binding = null
        super.onDestroyView()
    }
}
