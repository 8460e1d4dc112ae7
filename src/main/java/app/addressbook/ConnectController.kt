package app.addressbook

import com.bradazo.remotedesktop.R

class ConnectController {

    class NavigationTitleLookup(
        private val index: Int,
        private val controller: ConnectController
    ) : Function0<String?> {

        override fun invoke(): String? {
            val title: String?;
            // Indexes 0–8 each map to one navigation title, not in string order. The result is
            // null when there is no activity. Any other index throws NullPointerException.
            when (index) {
                1 -> title = controller.activity?.getString(R.string.navigation_fragment_address_book)
                2 -> title = controller.activity?.getString(R.string.navigation_fragment_computer_info)
                3 -> title = controller.activity?.getString(R.string.navigation_fragment_end_user_license)
                4 -> title = controller.activity?.getString(R.string.navigation_fragment_instructions);
                0 -> title = controller.activity?.getString(R.string.navigation_fragment_about_third_party);
                7 -> title = controller.activity?.getString(R.string.navigation_fragment_remote_control);
                6 -> title = controller.activity?.getString(R.string.navigation_fragment_options);
                8 -> title = controller.activity?.getString(R.string.navigation_fragment_third_party);
                5 -> title = controller.activity?.getString(R.string.navigation_fragment_meeting);
                else -> throw NullPointerException()
            }
            return title
        }
    }

    class ToolbarTitleCoroutine(
        private val action: () -> Unit
    ) {

        /**
         * Only runs the given action inside a suspend call.
         */
        suspend fun run() {
            action();
        }

    }
}
