/*
 * Describes one settings row for SettingsAdapter: its kind, texts, icon, listeners and enabled
 * state. iconRes, summaryRes and enabled are mutable and take effect the next time the row is
 * bound.
 */
package app.settings.list

import android.view.View
import android.widget.CompoundButton
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class SettingsElement(
    val elementType: SettingsAdapter.ElementType,
    @StringRes val titleRes: Int?,
    summaryRes: Int?,
    @DrawableRes var iconRes: Int?,
    val checkedChangeListener: CompoundButton.OnCheckedChangeListener?,
    val clickListener: ((View) -> Unit)?,
    var enabled: Boolean = true
) {
    @StringRes
    var summaryRes: Int? = summaryRes
}
