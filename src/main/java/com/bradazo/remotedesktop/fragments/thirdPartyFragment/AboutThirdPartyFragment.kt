package com.bradazo.remotedesktop.fragments.thirdPartyFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import app.about.thirdparty.AboutThirdPartyFragmentArgs
import app.ui.binding.ItemTitlesBinding
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.MainActivity

class AboutThirdPartyFragment : Fragment() {
    private var binding: ItemTitlesBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_about_third_party, container, false)
        binding = ItemTitlesBinding.bind(view)
        val args: AboutThirdPartyFragmentArgs by navArgs()
        // onViewCreated reads textViewLibName back as the action bar title, so the library name must
        // be set here before the view is returned.
        binding!!.textViewLibName.text = args.libName
        binding!!.textViewLibDescription.text = args.libDescription
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The library name becomes the action bar title
        (requireActivity() as MainActivity).supportActionBar!!.title = binding!!.textViewLibName.text
    }
}
