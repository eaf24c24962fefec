/*
 * Close-button handler for the login screen that pops the latest back stack entry of the hosting
 * activity's support fragment manager.
 */
package co.brivonix.sdk.ui;

import android.view.View;

class LoginCloseClickListener implements View.OnClickListener {

    final LoginFragment fragment;

    LoginCloseClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().getSupportFragmentManager().popBackStack();
    }
}
