/*
 * Keeps the fragment's playerName in step with the name field and refreshes the
 * remaining-character counter after each edit.
 */
package co.brivonix.sdk.ui;

import android.text.Editable;
import android.text.TextWatcher;

class NameTextWatcher implements TextWatcher {

    final UpdateProfileFragment fragment;

    NameTextWatcher(UpdateProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* noop */ }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { /* noop */ }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.playerName = s.toString();
        // Set on any edit, even one that restores the original text, so submitProfile will then
        // send the name.
        fragment.playerNameChanged = true;
        fragment.updateRestCount(fragment.playerName);
    }
}
