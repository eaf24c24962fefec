/*
 * Runs once per scheduler tick on the UI thread to refresh the challenge popup. It shows the
 * seconds left in the competition with a red background under one hour, draws one full heart per
 * life tier from 0 to 3, and shows either the time to the next recovery or a prompt. It then moves
 * the shared session index in SdkManager between -1, 0 (challenge), 1 (ad button) and 2
 * (unavailable) from the lives and time left, and refreshes the button through updateButtons.
 */
package co.brivonix.sdk.ui;

import android.support.v4.app.FragmentActivity;

import co.brivonix.sdk.competition.AnalyticsQueue;
import co.brivonix.sdk.competition.PendingAnalytics;
import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.TimeFormatter;
import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.ui.image.ResourceIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class TimerUpdateRunnable implements Runnable {

    final ChallengeFragment owner;

    TimerUpdateRunnable(ChallengeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        FragmentActivity activity = owner.getActivity();

        if (activity != null) {
            // 大会のタイマー
            long remaining = SdkManager.getInstance().getCompetition().getLocalEndTime() -
                    System.currentTimeMillis() / 1000;

            // Clamped so an ended competition shows zero instead of a negative time; a zero here
            // also forces state 2 below.
            if (0 >= remaining) {
                remaining = 0;
            }

            owner.timerText.setText(TimeFormatter.formatHms(remaining));

            if (owner.timerArea != null) {
                // Strictly under an hour: 3600 seconds left stays yellow, 3599 turns red.
                if (remaining < 3600) {
                    owner.timerArea.setBackgroundColor(owner.getActivity().getResources().getColor(
                            ResourceIds.getColorId(activity,
                                    "rankers_sdk_red1")));
                } else {
                    owner.timerArea.setBackgroundColor(owner.getActivity().getResources().getColor(
                            ResourceIds.getColorId(activity,
                                    "rankers_sdk_yellow1")));
                }
            }

            // ライフ数
            int tier = SdkManager.getInstance()
                    .getTierAt(System.currentTimeMillis() / 1000);

            // The tier is the number of lives at the current second; each branch fills that many
            // hearts from the left.
            if (tier == 0) {
                owner.heart0.setBackgroundResource(
                        ResourceIds.getDrawableId(owner.getContext(), "rankers_sdk_heart_empty"));

                owner.heart1.setBackgroundResource(
                        ResourceIds.getDrawableId(owner.getContext(), "rankers_sdk_heart_empty"));

                owner.heart2.setBackgroundResource(
                        ResourceIds.getDrawableId(owner.getContext(), "rankers_sdk_heart_empty"));
            } else if (tier == 1) {
                owner.heart0.setBackgroundResource(
                        ResourceIds.getDrawableId(owner.getContext(), "rankers_sdk_heart_full"));

                owner.heart1.setBackgroundResource(
                        ResourceIds.getDrawableId(owner.getContext(), "rankers_sdk_heart_empty"));

                owner.heart2.setBackgroundResource(
                        ResourceIds.getDrawableId(owner.getContext(), "rankers_sdk_heart_empty"));
            } else if (tier == 2) {
                owner.heart0.setBackgroundResource(
                        ResourceIds.getDrawableId(owner.getContext(), "rankers_sdk_heart_full"));

                owner.heart1.setBackgroundResource(
                        ResourceIds.getDrawableId(owner.getContext(), "rankers_sdk_heart_full"));

                owner.heart2.setBackgroundResource(
                        ResourceIds.getDrawableId(owner.getContext(), "rankers_sdk_heart_empty"));

            } else if (tier == 3) {
                owner.heart0.setBackgroundResource(
                        ResourceIds.getDrawableId(owner.getContext(), "rankers_sdk_heart_full"));

                owner.heart1.setBackgroundResource(
                        ResourceIds.getDrawableId(owner.getContext(), "rankers_sdk_heart_full"));

                owner.heart2.setBackgroundResource(
                        ResourceIds.getDrawableId(owner.getContext(), "rankers_sdk_heart_full"));
            } else {
                // Out-of-range tiers only fail an assertion; the hearts keep their last drawing.
                Trace.assertFalse("invalid state", true);
            }

            // 回復までの時間
            if (tier < 3) {
                long secondsToNext = SdkManager.getInstance().getTimeToNextInterval(
                        System.currentTimeMillis() / 1000);

                // Below three lives this shows the countdown to the next recovery; at three it
                // prompts an immediate challenge.
                owner.heartCopyText.setText(String.format("あと %s で回復",
                        TimeFormatter.formatMs(secondsToNext)));
            } else {
                owner.heartCopyText.setText("今すぐチャレンジ！");
            }

            // ライフと残り時間に応じてセッション状態を更新
            int state = SdkManager.getInstance().getSessionIndex();

            // Time running out overrides every other state, and the button is then redrawn as
            // disabled.
            if (remaining <= 0) {
                SdkManager.getInstance().setSessionIndex(2);
            } else if (state == -1) {
                // From -1 the index settles on 0 if any life is left or 2 if none, without the ad
                // roll.
                if (tier > 0) {
                    SdkManager.getInstance().setSessionIndex(0);
                } else {
                    SdkManager.getInstance().setSessionIndex(2);
                }
            } else if (state == 0) {
                if (tier == 0) {
                    // Only a drop to zero lives while challengeable logs analytics and may offer
                    // an ad; without ad stock there is no roll and the state goes straight to 2.
                    List<String> pendingEvents = new ArrayList<>();
                    pendingEvents.add("ads.empty_heart");

                    boolean showAdButton = false;

                    if (AdController.getInstance().hasAdStock()) {
                        pendingEvents.add("ads.stock_enough");

                        Random r = new Random();
                        // Gives 1 to 100, so a probability of 30 passes on rolls 1 to 30.
                        int rate = (r.nextInt(100) % 100) + 1;

                        if (rate <= SdkManager.getInstance().getAdsProbability()) {
                            pendingEvents.add("ads.button_appeared");
                            showAdButton = true;
                        }
                    }

                    // The events are queued whatever the roll gives, so the empty heart is
                    // recorded along with the stock and button outcomes that applied.
                    PendingAnalytics analytics = new PendingAnalytics(pendingEvents);
                    AnalyticsQueue.getInstance().enqueue(owner.getContext(), analytics);

                    // Example: with a probability of 30 and a roll of 45, no button appears and
                    // the state becomes 2.
                    if (showAdButton) {
                        SdkManager.getInstance().setSessionIndex(1);
                    } else {
                        SdkManager.getInstance().setSessionIndex(2);
                    }
                }
            } else if (state == 1 || state == 2) {
                // The ad button and the unavailable state both return to 0 as soon as a life has
                // recovered, which puts the challenge listener back on the button.
                if (tier > 0) {
                    SdkManager.getInstance().setSessionIndex(0);
                }
            }

            // 状態が変わったとき、またはチャレンジ不可のときはボタンを更新
            if (state != (SdkManager.getInstance().getSessionIndex()) ||
                    state == 2) {
                // When the stored index was -1 the block above always sets 0 or 2, so that tick
                // passes the check and replaces the layout's initial button state.
                owner.updateButtons(SdkManager.getInstance().getSessionIndex());
            }
        }
    }
}
