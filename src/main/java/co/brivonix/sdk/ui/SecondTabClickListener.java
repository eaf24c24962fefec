/*
 * Scrolls the pager to page 1, the competition info page, when the second tab is tapped;
 * TabPageChangeListener then moves the underline.
 */
package co.brivonix.sdk.ui;

import android.view.View;

class SecondTabClickListener implements View.OnClickListener {

    final ChallengeFragment owner;

    SecondTabClickListener(ChallengeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.pager.setCurrentItem(1, true);
    }
}
