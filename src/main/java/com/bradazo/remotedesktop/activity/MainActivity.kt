/*
 * Runs the main screen. It takes a shared ConnectController from CoreServiceSingleton, creating
 * and registering one if none is stored, attaches it to this activity, and routes the connect
 * button, editor actions and the ID text field to it. A TextWatcher regroups the typed ID with
 * spaces according to the presenter's connection mode. The toolbar menu opens the address book,
 * either for the computer on the edit screen or on its own, or shares the address book file.
 * Lifecycle callbacks keep the presenter's activity reference and stateSaved flag in step, drop
 * the presenter when finishing, and on resume may offer an in-app review or a connection rating
 * dialog.
 */
package com.bradazo.remotedesktop.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import app.core.CoreServiceSingleton
import app.dialog.alert.EncryptionKeyAlertDialog
import app.dialog.alert.RateConnectionDialog
import app.addressbook.AddressBookPresenter
import app.addressbook.ConnectButtonClickListener
import app.addressbook.ConnectController
import app.addressbook.LifecycleLoggingActivity
import app.addressbook.ReviewFlowListener
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.bridge.EventInterface
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel
import com.bradazo.remotedesktop.fragments.computerInfoFragment.ComputerInfoFragment
import com.bradazo.remotedesktop.fragments.remoteControl.RemoteControlFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implements EncryptionKeyAlertDialog.Callback so the dialog can report a changed value, which is
 * passed on to the remote control history list.
 */
class MainActivity : LifecycleLoggingActivity(), EncryptionKeyAlertDialog.Callback {

    /**
     * Stays null until initPresenter succeeds, so most callbacks reach it through ?. and do
     * nothing before that.
     */
    var presenter: ConnectController? = null

    /**
     * Strips every space from the ID field, so grouped input such as "12 34 56" becomes "123456".
     */
    fun getTextWithoutSpaces():String {
        return findViewById<EditText>(R.id.editTextTabLayout).text.toString().replace(" ","",true)
    }

    /**
     * The presenter is stored in the singleton under this class. A recreated activity, for example
     * after rotation, therefore gets the same instance back instead of a new one.
     */
    fun initPresenter() {
        // getOrCreateInstance must run first, because the lines below read
        // CoreServiceSingleton.instance directly.
        val service = CoreServiceSingleton.getOrCreateInstance(applicationContext)
        var storedPresenter: EventInterface? = service.getPresenter(this::class.java)
        if (storedPresenter == null) {
            storedPresenter =
                ConnectController(
                    CoreServiceSingleton.instance.clientControlBridge,
                    CoreServiceSingleton.instance.serverControlBridge
                )
            CoreServiceSingleton.instance.savePresenter(
                this::class.java,
                storedPresenter
            )
        }
        // The cast throws if the stored object is not a ConnectController; onCreate catches that
        // and falls back to the splash screen.
        presenter = storedPresenter as ConnectController
        // Attaches the new activity and clears stateSaved, because a freshly created activity has
        // no pending saved state.
        presenter?.also {
            it.activity = this
            it.connect()
            it.stateSaved = false
        }
    }


    fun showToast(messageID: Int) {
        Toast.makeText(this, messageID, Toast.LENGTH_SHORT).show()
    }

    override fun onDismiss() {

    }

    override fun onCancelled() {
    }

    /**
     * A null value does nothing. The first top-level fragment's children are searched, and each
     * RemoteControlFragment's history item at that index is updated on the IO dispatcher.
     */
    override fun onEncryptionKeyChanged(value: Int?) {
        value?.let {
            val fragments =
                supportFragmentManager.fragments[0].childFragmentManager.fragments
            fragments.forEach { fragment ->
                when (fragment) {
                    is RemoteControlFragment -> {
                        val historyAdapter = fragment.historyAdapter
                        GlobalScope.launch(Dispatchers.IO) { historyAdapter.updateItem(index = value) }
                    }
                }
            }
        }
    }


    override fun getScreenName(): String {
        return "MainActivity"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only handles results for request code 123 that came back with RESULT_OK. It just logs
        // the URI and the stream's available() byte estimate.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            Log.d("FilePicker", data?.data.toString())
            contentResolver.openInputStream(Uri.parse(data?.data.toString()))?.use { stream ->
                Log.d("FilePicker", "File size: ${stream.available()}")
            }
        }
    }

    /**
     * When the current navigation label matches the home, address book or root title, the activity
     * finishes instead of popping the back stack. Any other destination, or no presenter, gets the
     * default back handling. The log line prints the same condition.
     */
    override fun onBackPressed() {
        if (presenter != null) {
            Log.d(
                "Navigation",
                "onBackPressed ${presenter?.navControllerLiveData?.value?.currentDestination?.label == presenter?.homeTitle ||
                        presenter?.navControllerLiveData?.value?.currentDestination?.label == presenter?.addressBookTitle ||
                        presenter?.navControllerLiveData?.value?.currentDestination?.label == presenter?.rootScreenTitle
                }"
            )
            if (!(presenter?.navControllerLiveData?.value?.currentDestination?.label == presenter?.homeTitle ||
                        presenter?.navControllerLiveData?.value?.currentDestination?.label == presenter?.addressBookTitle ||
                        presenter?.navControllerLiveData?.value?.currentDestination?.label == presenter?.rootScreenTitle)
            ) super.onBackPressed() else finish()
        } else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("Presenters", "MainActivity onCreate()")
        super.onCreate(savedInstanceState)
        // Registers the activity with the singleton before the presenter is looked up.
        CoreServiceSingleton.getOrCreateInstance(applicationContext)
            .activityCreated(MainActivity::class.java.name)
        setContentView(R.layout.activity_main)

        // Any exception in initPresenter sends the user to the splash screen and returns early, so
        // none of the listeners below are wired.
        try {
            initPresenter()
        } catch (e: Exception) {
            startActivity(Intent(this, SplashScreenActivity::class.java))
            finish()
            return
        }

        val toolbar: Toolbar = findViewById(R.id.mainToolbar)
        setSupportActionBar(toolbar)

        findViewById<ImageButton>(R.id.buttonConnect).setOnClickListener(
            ConnectButtonClickListener(
                this
            )
        )
        // The restart-service button is always hidden on this screen.
        findViewById<Button>(R.id.buttonRestartService).visibility = View.GONE

        // The presenter itself acts as the field's OnEditorActionListener.
        findViewById<EditText>(R.id.editTextTabLayout).setOnEditorActionListener(this.presenter)

        val filterArray = arrayOfNulls<InputFilter>(1)
        // 11 fits both groupings used below: mode 0 gives "12 34 56 78" (8 characters plus 3
        // spaces), and mode 1 gives "123 456 789" (9 characters plus 2 spaces).
        filterArray[0] = InputFilter.LengthFilter(11)
        findViewById<EditText>(R.id.editTextTabLayout).filters = filterArray

        val editText = findViewById<EditText>(R.id.editTextTabLayout)
        editText.addTextChangedListener(object : TextWatcher {
            // Changing the Editable here calls afterTextChanged again. Each nested pass reformats
            // the text until a pass makes no further change.
            override fun afterTextChanged(s: Editable?) {
                presenter?.let { presenter ->
                    s?.run {
                        when {
                            // Empty text skips formatting, but the presenter is still told through
                            // resetMode.
                            isEmpty() -> {
                                presenter.resetMode()
                            }
                            else -> {
                                // A trailing space is dropped first. For example, backspacing "12
                                // 3" leaves "12 ", which becomes "12".
                                if (last() == ' ') delete(length - 1, length)
                                // keep spaces only at the group positions of the current input mode
                                when (presenter.connectionMode.ordinal) {
                                    0 -> {
                                        // Deleting while iterating over the original indices
                                        // shifts later characters left. Indices can then pass the
                                        // new length, and the resulting IndexOutOfBoundsException
                                        // is swallowed.
                                        for (i in indices) {
                                            try {
                                                if (i != 2 && i != 5 && i != 8) if (get(i) == ' ') delete(
                                                    i,
                                                    i + 1
                                                )
                                            } catch (e: IndexOutOfBoundsException) {
                                            }
                                        }
                                        // Inserts missing separators in ascending order. For
                                        // example, "123456" becomes "12 3456" at index 2, then "12
                                        // 34 56" at index 5; index 8 is skipped because the length
                                        // is 8.
                                        listOf(2, 5, 8).forEach { index ->
                                            if (length > index && this[index] != ' ') insert(
                                                index,
                                                " "
                                            )
                                        }
                                    }
                                    1 -> {
                                        for (i in indices) {
                                            try {
                                                // In mode 1, spaces are kept only at indices 3 and
                                                // 7.
                                                if (i != 3 && i != 7) if (get(i) == ' ') delete(
                                                    i,
                                                    i + 1
                                                )
                                            } catch (e: IndexOutOfBoundsException) {
                                            }
                                        }
                                        // For example, "1234567" becomes "123 4567" at index 3.
                                        // The length is then 8, which is greater than 7, so a
                                        // space goes in at 7, giving "123 456 7".
                                        listOf(3, 7).forEach { index ->
                                            if (length > index && this[index] != ' ') insert(
                                                index,
                                                " "
                                            )
                                        }
                                    }
                                }
                                // Called after every non-empty edit, once the regrouping is done.
                                presenter.resetMode()
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })


        // The launch intent is handled only on first creation; after recreation,
        // onRestoreInstanceState handles it instead.
        if (savedInstanceState == null) this.presenter?.handleIntent(intent)
        Log.d("Fragments", "MainActivity onCreate() $presenter")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_toolbar_menu, menu)
        return true
    }


    override fun onDestroy() {
        // The presenter outlives the activity in the singleton, so its reference to this activity
        // is cleared on every destroy.
        presenter?.activity = null
        Log.d("Other", "MainActivity onDestroy()")
        // Only a real finish removes the presenter and reports the destruction; a configuration
        // change keeps the presenter for the next instance.
        if (isFinishing) {
            Log.d("Presenters", "MainActivity isFinishing")
            CoreServiceSingleton.instance.apply {
                deletePresenter(MainActivity::class.java)
                activityDestroyed(MainActivity::class.java.name)
            }
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d("Toolbar", "onOptionsItemSelected ${item.itemId}")
        // Every branch falls through to super at the end, except the early return in the
        // edit-contact case.
        when (item.itemId) {
            R.id.menuEditContact -> {
                // Acts only while the edit screen is the current destination; otherwise it returns
                // straight to default handling.
                presenter?.also { presenter ->
                    // only act while the edit screen is the current destination
                    if (presenter.navControllerLiveData?.value?.currentDestination?.label != presenter.editTitle) return super.onOptionsItemSelected(
                        item
                    )
                    // Any failure here silently skips opening the address book: no fragment, a
                    // missing "zalteZa" argument, or a different type.
                    try {
                        // Walks from the navigation host fragment to its first child and reads
                        // that child's "zalteZa" argument.
                        val zalteZaModel = ((presenter.activity
                            ?.supportFragmentManager
                            ?.findFragmentById(R.id.navFragmentContainerMain)
                            ?.childFragmentManager?.fragments
                            ?.get(0) as ComputerInfoFragment?)
                            ?.arguments?.get("zalteZa") as ZalteZaModel)
                        val computerID = zalteZaModel.connectionId

                        presenter.activity?.run {
                            startActivity(
                                Intent(
                                    this,
                                    AddressBookActivity::class.java
                                ).also {
                                    // The address book receives the computer's connectionId under
                                    // "connection_id".
                                    it.putExtra("connection_id", computerID)
                                }
                            )
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            R.id.menuAddressBook -> {
                presenter?.also { presenter ->
                    presenter.activity?.run {
                        startActivity(Intent(this, AddressBookActivity::class.java))
                    }
                }
            }

            R.id.menuExportAddressBook -> {
                // The file lookup and share run on the IO dispatcher. On failure, the exception is
                // recorded to Crashlytics and a toast is posted back on the main dispatcher.
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        val file = AddressBookPresenter.getAddressBookFile(applicationContext)
                        val sendIntent = Intent().apply {
                            action = Intent.ACTION_SEND
                            // The wildcard type lets any app that accepts ACTION_SEND be offered
                            // the file.
                            type = "*/*"
                            putExtra(
                                Intent.EXTRA_STREAM,
                                FileProvider.getUriForFile(
                                    applicationContext,
                                    "${applicationContext.packageName}.fileprovider",
                                    file
                                )
                            )
                        }
                        startActivity(
                            Intent.createChooser(sendIntent, "Share File")
                        )

                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        e.printStackTrace()
                        Log.d("ExportAddressBook", "Can't export. Exception")
                        lifecycleScope.launch(Dispatchers.Main) {
                            Toast.makeText(
                                this@MainActivity,
                                "Some error occurred. We are working on it",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onPostResume() {
        super.onPostResume()
        Log.d("Other", "onPostResume()")
        // stateSaved is true only between onSaveInstanceState and the next resume or restore.
        presenter?.stateSaved = false
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        Log.d("Other", "onRestoreInstanceState()")
        super.onRestoreInstanceState(savedInstanceState)
        presenter?.stateSaved = false
        // Pairs with the savedInstanceState check in onCreate, so the intent is handled once per
        // creation.
        presenter?.handleIntent(intent)
    }

    /**
     * Refreshes each RemoteControlFragment's history. If the fragment list is empty or the lookup
     * fails, the error is only logged.
     */
    override fun onResume() {
        super.onResume()
        try {
            val fragments =
                supportFragmentManager.fragments[0].childFragmentManager.fragments
            fragments.forEach { fragment ->
                when (fragment) {
                    is RemoteControlFragment -> {
                        fragment.historyAdapter.updateDataset(null)
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("MainActivity", "Exception onResume() $e")
        }
        val coreService = CoreServiceSingleton.instance
        val showRateDialog: Boolean
        val sharedPref = coreService.preferences
        // The counter defaults to 1. Above 15 it is reset to 1 and the review flow is started.
        // Nothing in this method increments it.
        if (sharedPref.getInt(
                coreService.context?.getString(R.string.preferences_show_rate_dialog_counter),
                1
            ) > 15
        ) {
            with(sharedPref.edit()) {
                putInt(
                    coreService.context?.getString(R.string.preferences_show_rate_dialog_counter),
                    1
                )
                apply()
            }
            showRateDialog = true
        } else showRateDialog = false

        // The review flow and the rating dialog are exclusive: at most one of them is attempted
        // per resume.
        if (showRateDialog) {
            val reviewManager = ReviewManagerFactory.create(this)
            val request = reviewManager.requestReviewFlow()

            // The result of the review request is handled by ReviewFlowListener.
            request.addOnCompleteListener(ReviewFlowListener(reviewManager, this))
        } else {
            var isTime = false
            Log.d("RateConnection", "isSessionEndNormally = ${coreService.isSessionEndNormally}")
            // The rating dialog needs a normally ended session and at least 3,600,000 ms (one
            // hour) since it was last shown. With the default of INITIAL_VALUE (0), the first
            // check always passes.
            if (coreService.isSessionEndNormally) {
                val lastShowTime = coreService.preferences.getLong(
                    coreService.context?.getString(R.string.preferences_show_rate_connection),
                    INITIAL_VALUE.toLong()
                )
                Log.d("RateConnection", "lastShowTime = $lastShowTime")
                with(coreService.preferences) {
                    val time = System.currentTimeMillis()
                    Log.d("RateConnection", "time = $time")
                    // at most once per hour
                    if (time - lastShowTime >= 3600000L) {
                        // The new timestamp is saved before the dialog is shown, so another resume
                        // within the hour will not show it again.
                        with(this.edit()) {
                            putLong(
                                coreService.context?.getString(R.string.preferences_show_rate_connection),
                                time
                            )
                            apply()
                        }
                        isTime = true
                    }
                }
            }
            Log.d("RateConnection", "isTime = $isTime")
            if (isTime) {
                RateConnectionDialog().show(supportFragmentManager, "rate_connection_dialog")
            }

        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d("Other", "onSaveInstanceState()")
        // Set before super saves state, so the presenter can see that the state is saved.
        presenter?.stateSaved = true
        super.onSaveInstanceState(outState)
    }

    /**
     * Returns false when no navigation controller has been published yet.
     */
    override fun onSupportNavigateUp() =
        presenter!!.navControllerLiveData?.value?.let { it.navigateUp() } ?: false

    companion object {
        /**
         * Default last-shown time for the rating dialog, read as a Long.
         */
        const val INITIAL_VALUE = 0

    }
}
