/*
 * Holds the two string arguments for the third-party library screen and rebuilds them from a
 * Bundle. A missing key falls back to the same default as the constructor. A key that is present
 * but holds null throws IllegalArgumentException.
 */
package app.about.thirdparty

import android.os.Bundle
import androidx.navigation.NavArgs

data class AboutThirdPartyFragmentArgs(
    val libName: String = "Third-party lib",
    val libDescription: String = " "
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AboutThirdPartyFragmentArgs {
            // Sets the class loader before any read, so the bundle can unparcel its contents.
            bundle.setClassLoader(AboutThirdPartyFragmentArgs::class.java.classLoader)
            return AboutThirdPartyFragmentArgs(
                if (bundle.containsKey("libName")) bundle.getString("libName")
                    ?: throw IllegalArgumentException("Argument \"libName\" is marked as non-null but was passed a null value.")
                else "Third-party lib",
                if (bundle.containsKey("libDescription")) bundle.getString("libDescription")
                    ?: throw IllegalArgumentException("Argument \"libDescription\" is marked as non-null but was passed a null value.")
                else " "
            )
        }
    }
}
