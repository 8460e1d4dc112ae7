/*
 * Lets the user edit the screen settings (cursor drawing, Aero, wallpaper, bitmap quality and
 * resolution) on a private copy of the bridge's screen config JSON, so the bridge's own config
 * stays untouched until it is applied. onCreateView builds five option rows and an apply button
 * inside the layout's first child. onViewCreated then fills in icons, labels and starting values
 * from the copy and attaches listeners. The spinner listeners write the new choice into the copy
 * and call updateApplyButton, which compares the copy with the bridge's config to enable or dim
 * the button.
 */
package app.dialog2

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.view.get

import com.google.android.material.switchmaterial.SwitchMaterial
import com.bradazo.remotedesktop.R
import app.core.CoreServiceSingleton as Singleton
import com.bradazo.remotedesktop.configs.screenConfig.BitmapQualityMode

import org.json.JSONObject

class ScreenConfigBottomSheetDialog : BaseBottomSheetDialog() {
	companion object {
		/**
		 * The order of these labels sets the spinner positions. The starting selection looks up
		 * the mode's toString here with indexOf, so a label that doesn't match that text exactly
		 * gives -1.
		 */
		val arrayOfQuality = arrayListOf(
			"Multicolor24Bit",
			"Multicolor16Bit",
			"Multicolor8Bit"
		)
	}

	/**
	 * Assigned only in onCreateView and null before then, which is why every later access uses a
	 * safe call.
	 */
	private var switchDrawCursor: SwitchMaterial? = null
	private var switchDisableAero: SwitchMaterial? = null
	private var switchDisableWallpaper: SwitchMaterial? = null

	private var spinnerQuality: Spinner? = null
	private var spinnerResolution: Spinner? = null

	/**
	 * Holds five rows in a fixed order (0 cursor, 1 Aero, 2 wallpaper, 3 quality, 4 resolution),
	 * and onViewCreated reaches each row's icon by these positions.
	 */
	private var optionViews: Array<View>? = null

	private var applyButton: Button? = null

	// Editable copy of the current screen config, compared against the bridge to enable the apply button
	val screenConfigJson: JSONObject by lazy {
		initScreenConfigJSONCopy()
	}

	/**
	 * Serializing and then reparsing gives a deep copy, so edits to nested objects such as
	 * ActiveMonitors never reach the bridge's object. On first access the singleton and its
	 * screenConfigJSON must be non-null, or the double-bang throws.
	 */
	private fun initScreenConfigJSONCopy(): JSONObject {
		val screenConfigJSON = Singleton.instance!!.clientControlBridge.screenConfigJSON!!
		return JSONObject(screenConfigJSON.toString())
	}

	/**
	 * When the copy matches the bridge there is nothing to apply, so the button is disabled and
	 * drawn at half opacity; any difference restores it fully.
	 */
	fun updateApplyButton() {
		val clientControlBridge = Singleton.instance!!.clientControlBridge
		if (clientControlBridge.isSameScreenConfig(screenConfigJson)) {
			applyButton?.isEnabled = false
			applyButton?.alpha = 0.5f
		} else {
			applyButton?.isEnabled = true
			applyButton?.alpha = 1.0f
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val startTime = System.currentTimeMillis()
		// The cast requires the inflated root's first child to be a LinearLayout, because every
		// row and the button are added to that child rather than to the root.
		val view = inflater.inflate(R.layout.fragment_options_screen_config, container, false) as ViewGroup
		val linear = view[0] as LinearLayout
		// The index picks which control goes into each shared row layout: indices 0 to 2 get a
		// switch, and 3 and 4 get a labelled spinner.
		optionViews = Array(5) {
			val optionView =
				inflater.inflate(R.layout.inner_view_options_element_main_with_icon, linear, false) as LinearLayout
			when (it) {
				0 -> {
					val switch = inflater.inflate(R.layout.inner_view_options_element_switch, optionView, false) as SwitchMaterial
					switchDrawCursor = switch
					optionView.addView(switch)
				}
				1 -> {
					val switch = inflater.inflate(R.layout.inner_view_options_element_switch, optionView, false) as SwitchMaterial
					switchDisableAero = switch
					optionView.addView(switch)
				}
				2 -> {
					val switch = inflater.inflate(R.layout.inner_view_options_element_switch, optionView, false) as SwitchMaterial
					switchDisableWallpaper = switch
					optionView.addView(switch)
				}
				3 -> {
					val spinnerOptionsElementView =
						inflater.inflate(R.layout.inner_view_option_element_spinner, optionView, false)
					val textViewElement: TextView = spinnerOptionsElementView.findViewById(R.id.textViewElementSpinner)
					textViewElement.setText(R.string.screen_config_text_view_bitmap_quality)
					spinnerQuality = spinnerOptionsElementView.findViewById(R.id.spinnerElementSpinner)
					optionView.addView(spinnerOptionsElementView)
				}
				4 -> {
					val spinnerOptionsElementView =
						inflater.inflate(R.layout.inner_view_option_element_spinner, optionView, false)
					val textViewElement: TextView = spinnerOptionsElementView.findViewById(R.id.textViewElementSpinner)
					textViewElement.setText(R.string.screen_config_text_view_resolution)
					spinnerResolution = spinnerOptionsElementView.findViewById(R.id.spinnerElementSpinner)
					optionView.addView(spinnerOptionsElementView)
				}
			}
			optionView
		}
		// Rows are added in index order and the apply button after them, so the button always sits
		// at the bottom.
		optionViews?.forEach { optionView ->
			linear.addView(optionView)
		}
		val button = inflater.inflate(R.layout.inner_view_screen_config_button, linear, false)
		applyButton = button as Button
		linear.addView(button)

		// The elapsed wall-clock time is logged only for debugging.
		val time = System.currentTimeMillis() - startTime
		Log.d("Performance", "ScreenConfigBottomSheetDialog::onCreateView() $time ms")
		return view
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		optionViews?.get(0)?.findViewById<ImageView>(R.id.imageViewOptionsIcon)?.setImageResource(R.drawable.ic_screen_config_draw_cursor)
		switchDrawCursor?.setText(R.string.screen_config_switch_draw_cursor)
		// getBoolean throws if the key is missing or holds no boolean, so the config must carry
		// all three flags.
		switchDrawCursor?.isChecked = screenConfigJson.getBoolean("DrawCursor")

		optionViews?.get(1)?.findViewById<ImageView>(R.id.imageViewOptionsIcon)?.setImageResource(R.drawable.ic_screen_config_aero)
		switchDisableAero?.setText(R.string.screen_config_switch_disable_aero)
		switchDisableAero?.isChecked = screenConfigJson.getBoolean("DisableAero")

		optionViews?.get(2)?.findViewById<ImageView>(R.id.imageViewOptionsIcon)?.setImageResource(R.drawable.ic_screen_config_disable_wallpapers)
		switchDisableWallpaper?.setText(R.string.screen_config_switch_disable_desktop_wallpaper)
		switchDisableWallpaper?.isChecked = screenConfigJson.getBoolean("DisableDesktopWallpaper")

		optionViews?.get(3)?.findViewById<ImageView>(R.id.imageViewOptionsIcon)?.setImageResource(R.drawable.ic_screen_config_quality)

		optionViews?.get(4)?.findViewById<ImageView>(R.id.imageViewOptionsIcon)?.setImageResource(R.drawable.ic_screen_config_resolution)

		// The monitor index is shown one-based, so an activeMonitorIndex of 0 displays as 1.
		val textViewMonitorIndex = this.view?.findViewById<TextView>(R.id.textViewMonitorIndex)
		textViewMonitorIndex!!.text = "${getString(R.string.screen_config_text_view_monitor)} ${(Singleton.instance!!.clientControlBridge.activeMonitorIndex + 1)}"
		spinnerQuality?.let { spinner ->
			spinner.adapter = ArrayAdapter(
				spinner.context,
				android.R.layout.simple_spinner_dropdown_item,
				arrayOfQuality
			)
			// The stored number is narrowed to a byte before the mode lookup; the resulting mode's
			// text then picks the starting spinner position.
			val bitmapQualityMode = BitmapQualityMode.getMode(screenConfigJson.getInt("BitmapQualityMode").toByte())
			spinner.setSelection(arrayOfQuality.indexOf(bitmapQualityMode.toString()))
			spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
				override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
					val selectedQualityModeString = arrayOfQuality[position]
					// Each pick writes the mode for the chosen label into the copy, then rechecks
					// whether the copy differs from the bridge.
					screenConfigJson.put("BitmapQualityMode", BitmapQualityMode.getMode(selectedQualityModeString))
					updateApplyButton()
				}

				override fun onNothingSelected(parent: AdapterView<*>?) {
				}
			}
		}

		spinnerResolution?.let { spinner ->
			val activeMonitorIndex = Singleton.instance!!.clientControlBridge.activeMonitorIndex
			// An index of -2 or -1 leaves the resolution spinner disabled, with no adapter and no
			// listener.
			if (activeMonitorIndex in -2..-1) {
				spinner.isEnabled = false
			} else {
				val resolutionLabels = ArrayList<String>()
				val screenConfig = Singleton.instance!!.clientControlBridge.screenConfig
				if (screenConfig != null) {
					// Only the first active monitor's resolutions are listed, each formatted as
					// WxH, for example 1920x1080.
					for (resolution in screenConfig.activeMonitors[0].resolutions) {
						resolutionLabels.add("${resolution.x}x${resolution.y}")
					}
				}
				val currentResolution = Singleton.instance!!.clientControlBridge.currentResolution
				// The current resolution is appended if the monitor list lacks it, so it can still
				// be shown as selected.
				if (!resolutionLabels.contains(currentResolution)) {
					resolutionLabels.add(currentResolution)
				}
				val defaultResolution = Singleton.instance!!.clientControlBridge.defaultResolution
				// The default entry is renamed with a " (Default)" suffix and moved to the end of
				// the list.
				if (resolutionLabels.contains(defaultResolution)) {
					resolutionLabels.remove(defaultResolution)
					resolutionLabels.add("$defaultResolution (Default)")
				}
				if (resolutionLabels.size <= 0) {
					spinner.isEnabled = false
				} else {
					spinner.adapter = ArrayAdapter(
						spinner.context,
						android.R.layout.simple_spinner_dropdown_item,
						resolutionLabels
					)
					val clientControlBridge = Singleton.instance!!.clientControlBridge
					// The label to select must carry the same suffix when the current resolution
					// equals the default, or indexOf would miss the renamed entry.
					val currentResolutionLabel = if (clientControlBridge.currentResolution == clientControlBridge.defaultResolution) {
						"${clientControlBridge.defaultResolution} (Default)"
					} else {
						clientControlBridge.currentResolution
					}
					val selectedIndex = resolutionLabels.indexOf(currentResolutionLabel)
					spinner.setSelection(selectedIndex)
				}
				spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
					override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
						val selectedItem = parent?.getItemAtPosition(position)
						if (selectedItem != null) {
							val selectedResolution = selectedItem as String
							// The suffix is stripped before splitting on "x", so "1280x720
							// (Default)" gives ["1280", "720"]. Any text that doesn't split into
							// exactly two parts falls back to 800 by 600.
							val resolutionParts = selectedResolution.replace(" (Default)", "").split("x")
							var x = "800"
							var y = "600"
							if (resolutionParts.size == 2) {
								x = resolutionParts[0]
								y = resolutionParts[1]
							}
							// A modern config keeps the size on the first ActiveMonitors entry and
							// the older form keeps it at the top level. Both are written as "x,
							// y", for example "1280, 720".
							if (Singleton.instance!!.clientControlBridge.isModernScreenConfig) {
								val firstMonitorJSON = screenConfigJson.getJSONArray("ActiveMonitors").get(0) as JSONObject
								firstMonitorJSON.put("Size", "$x, $y")
							} else {
								screenConfigJson.put("Size", "$x, $y")
							}
							updateApplyButton()
						}

					}

					override fun onNothingSelected(parent: AdapterView<*>?) {
					}
				}

			}
		}

		// These listeners are attached only after the starting isChecked values are set, so
		// filling in those values does not fire them.
		switchDrawCursor?.setOnCheckedChangeListener(CursorCheckListener(this@ScreenConfigBottomSheetDialog))
		switchDisableAero?.setOnCheckedChangeListener(AeroCheckListener(this@ScreenConfigBottomSheetDialog))
		switchDisableWallpaper?.setOnCheckedChangeListener(WallpaperCheckListener(this@ScreenConfigBottomSheetDialog))
		applyButton?.setOnClickListener(ApplyConfigClickListener(this@ScreenConfigBottomSheetDialog))
	}
}
