/*
 * Starts a challenge when the popup's button is tapped, or, when built for the profile screen,
 * only calls submitProfile. On the challenge path it clears the SDK label, detaches the owner from
 * TickScheduler so timer updates stop, and disables the controls through owner.onResult(false). It
 * then posts the login token and competition id as form pairs to the challenge-token endpoint, and
 * a ChallengeResultCallback built around this listener receives the reply.
 */
package co.brivonix.sdk.ui;

import android.util.Pair;
import android.view.View;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.TickScheduler;
import co.brivonix.sdk.net.APIClient;

import java.util.ArrayList;
import java.util.List;

class ChallengeClickListener implements View.OnClickListener {

    /**
     * Null when built for the profile screen; each constructor sets exactly one of the two fields.
     */
    final ChallengeFragment owner;

    /**
     * Set instead of owner for the profile screen's submit button, which submits directly,
     * bypassing the confirm dialog.
     */
    final UpdateProfileFragment fragment;

    ChallengeClickListener(ChallengeFragment owner) {
        this.owner = owner;
        this.fragment = null;
    }

    ChallengeClickListener(UpdateProfileFragment fragment) {
        this.owner = null;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment != null) {
            fragment.submitProfile();
            return;
        }

        SdkManager.getInstance().setLabel(null);

        // タイマーを止めてBooleanResultListenerも実行
        TickScheduler.getInstance().removeListener(owner);
        owner.onResult(false);

        List<Pair<String, String>> list = new ArrayList<>();

        list.add(new Pair<>("sdk_login_token", SdkManager.getInstance().
                getLoginToken(owner.getContext())));

        list.add(new Pair<>("competition_id", String.valueOf(SdkManager.getInstance().
                getCompetition().getId())));

        APIClient.getInstance().postSDKChallengeToken(owner.getContext(), list,
                new ChallengeResultCallback(this));
    }
}
