/*
 * Keeps the two tab underlines in step with the pager: selecting page 0 shows the first and hides
 * the second, page 1 does the reverse, and any other position leaves both as they are. It fires
 * for swipes and for the tab clicks that call setCurrentItem.
 */
package co.brivonix.sdk.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    final ChallengeFragment owner;

    TabPageChangeListener(ChallengeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                owner.tabUnderline0.setVisibility(View.VISIBLE);
                owner.tabUnderline1.setVisibility(View.GONE);
                break;

            case 1:
                owner.tabUnderline0.setVisibility(View.GONE);
                owner.tabUnderline1.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 無視
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 無視
    }
}
