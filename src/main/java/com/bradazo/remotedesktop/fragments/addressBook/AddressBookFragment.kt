/*
 * Inflates the address book form and gathers its two input layouts and two edit texts into an
 * InputsBinding stored on the fragment. The views are looked up in turn, and missingId is updated
 * before each lookup. If any lookup returns null, the thrown exception names the first view that
 * was not found. binding is lateinit and is set only when all four lookups succeed, so reading it
 * before that throws.
 */
package com.bradazo.remotedesktop.fragments.addressBook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.ui.binding.InputsBinding
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.bradazo.remotedesktop.R

class AddressBookFragment : Fragment() {
    lateinit var binding: InputsBinding
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val layoutParent: View = inflater.inflate(R.layout.fragment_address_book, container, false)

        // Id of the view being looked up, reported if it is missing
        var missingId = R.id.computerIdLayout
        val computerIdLayout: TextInputLayout? = layoutParent.findViewById(R.id.computerIdLayout)
        if (computerIdLayout != null) {
            missingId = R.id.contactNameLayout
            val contactNameLayout: TextInputLayout? = layoutParent.findViewById(R.id.contactNameLayout)
            if (contactNameLayout != null) {
                missingId = R.id.textInputComputerId
                val textInputComputerId: TextInputEditText? = layoutParent.findViewById(R.id.textInputComputerId)
                if (textInputComputerId != null) {
                    missingId = R.id.textInputContactName
                    val textInputContactName: TextInputEditText? = layoutParent.findViewById(R.id.textInputContactName)
                    if (textInputContactName != null) {
                        // Throws ClassCastException if the layout's root is not a
                        // ConstraintLayout.
                        val root = layoutParent as ConstraintLayout
                        binding = InputsBinding(root, computerIdLayout, contactNameLayout, textInputComputerId, textInputContactName)
                        return root
                    }
                }
            }
        }
        // getResourceName turns the id into its package:type/name form for the message.
        throw NullPointerException("Missing required view with ID: " + layoutParent.resources.getResourceName(missingId))
    }


}
