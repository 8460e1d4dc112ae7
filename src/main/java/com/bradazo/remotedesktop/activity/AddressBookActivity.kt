package com.bradazo.remotedesktop.activity

import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.addressbook.AddressBookPresenter
import app.addressbook.AddressBookTextWatcher
import app.addressbook.AdvancedToggleListener
import app.addressbook.FilePickClickListener
import app.addressbook.ImagePickedListener
import app.addressbook.LifecycleLoggingActivity
import app.addressbook.SaveConnectionListener
import app.ui.binding.ConnectFormBinding
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Adds a contact to the address book, or edits the one whose ID comes in the extra
 * "connection_id". The encryption switch unfolds the key field; the contact-name field's end icon
 * imports an address book file (.cblrd).
 */
class AddressBookActivity : LifecycleLoggingActivity() {

    lateinit var binding: ConnectFormBinding

    @JvmField
    val presenter = AddressBookPresenter()

    @JvmField
    val filePickLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent(), ImagePickedListener(this))

    // The key field, inflated once and kept while the frame folds and unfolds.
    private var advancedView: View? = null

    override fun getScreenName(): String {
        return "AddressBookActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_address_book, null)
        binding = ConnectFormBinding.bind(root)
        setContentView(root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.actionButton.setOnClickListener(SaveConnectionListener(this))
        binding.switchUseEncryption.setOnCheckedChangeListener(AdvancedToggleListener(this))
        binding.contactNameLayout.endIconMode = TextInputLayout.END_ICON_CUSTOM
        binding.contactNameLayout.setEndIconDrawable(android.R.drawable.ic_menu_upload)
        binding.contactNameLayout.setEndIconOnClickListener(FilePickClickListener(this))

        // Editing starts from the stored contact, read off the main thread.
        intent.getStringExtra("connection_id")?.let { id ->
            lifecycleScope.launch(Dispatchers.IO) {
                val model = ZalteZaDatabase.getDatabase(applicationContext).zalteZaDao().getItemById(id)
                    ?: return@launch
                withContext(Dispatchers.Main) { bindModel(model) }
            }
        }
    }

    private fun bindModel(model: ZalteZaModel) {
        presenter.historyModel = model
        binding.textInputComputerId.setText(model.connectionId)
        // Groups the stored ID as "XXX XXX XXX".
        presenter.validateComputerId(binding.textInputComputerId)
        binding.textInputContactName.setText(model.computerName)
        binding.textInputComment.setText(model.comment)
        // Turning the switch on unfolds the key field, filled with the stored key.
        binding.switchUseEncryption.isChecked = model.encryptionOn
    }

    fun getAdvancedView(): View = advancedView
        ?: layoutInflater.inflate(R.layout.inner_view_edit_text_encrypt_key, binding.frame, false).also { view ->
            advancedView = view
            view.findViewById<TextInputEditText>(R.id.editTextEncryptionKey)?.let { key ->
                key.setText(presenter.historyModel?.encryptionKey)
                key.addTextChangedListener(AddressBookTextWatcher(this, key))
            }
        }

    /**
     * The content put into the frame when it unfolds: the kept key field.
     */
    fun createContentView(): View = getAdvancedView()

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
