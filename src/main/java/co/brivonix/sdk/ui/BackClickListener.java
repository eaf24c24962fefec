/*
 * Handles a back tap on the movie detail screen by popping the top entry off the hosting
 * activity's support fragment back stack.
 */
package co.brivonix.sdk.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final MovieDetailFragment fragment;

    BackClickListener(MovieDetailFragment movieDetailFragment) {
        this.fragment = movieDetailFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.getActivity().getSupportFragmentManager().popBackStack();
    }
}
