/*
 * Reads the computer-info screen's navigation arguments from a Bundle. A missing key falls back to
 * the constructor defaults: null for the history record and 0 for the position.
 */
package app.computerinfo.history

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel
import java.io.Serializable

data class ComputerInfoFragmentArgs(
  val zalteZa: ZalteZaModel? = null,
  val position: Int = 0
) : NavArgs {

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ComputerInfoFragmentArgs {
      // Sets the class loader so the stored model object can be unmarshalled from the bundle.
      bundle.classLoader = ComputerInfoFragmentArgs::class.java.classLoader
      val __zalteZa : ZalteZaModel?
      if (bundle.containsKey("zalteZa")) {
        // This checks the model class, not the stored value, so for a given build the outcome is
        // the same on every call.
        if (Parcelable::class.java.isAssignableFrom(ZalteZaModel::class.java) ||
            Serializable::class.java.isAssignableFrom(ZalteZaModel::class.java)) {
          // The nullable cast yields null for a null entry and throws ClassCastException for a
          // value of another type.
          __zalteZa = bundle.get("zalteZa") as ZalteZaModel?
        } else {
          throw UnsupportedOperationException(ZalteZaModel::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __zalteZa = null
      }
      val __position : Int
      if (bundle.containsKey("position")) {
        __position = bundle.getInt("position")
      } else {
        __position = 0
      }
      return ComputerInfoFragmentArgs(__zalteZa, __position)
    }
  }
}
