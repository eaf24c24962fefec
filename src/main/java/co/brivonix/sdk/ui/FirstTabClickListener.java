/*
 * Scrolls the pager to page 0, the ranking list, when the first tab is tapped;
 * TabPageChangeListener then moves the underline.
 */
package co.brivonix.sdk.ui;

import android.view.View;

class FirstTabClickListener implements View.OnClickListener {

    final ChallengeFragment owner;

    FirstTabClickListener(ChallengeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.pager.setCurrentItem(0, true);
    }
}
