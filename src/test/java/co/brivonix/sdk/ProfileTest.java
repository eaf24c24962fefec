/*
 * Tests the profile fragment by adding it straight into a signed-in popup with the arguments for
 * player 4, then driving its name field, icon picker and challenge button. openProfile() stores
 * the popup and the icon URL in fields that the later helpers read. pickIcon answers the gallery
 * request on that popup, and assertStoredIconIs40By20 reads the icon back from iconUrl after the
 * upload. Each path ends in awaitChallengeScreen, which passes once the profile fragment has been
 * replaced by the challenge screen.
 */
package co.brivonix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ImageView;

import co.brivonix.sdk.ui.ChallengeFragment;
import co.brivonix.sdk.ui.UpdateProfileFragment;
import co.brivonix.sdk.ui.image.ResourceIds;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

/** Job 6: the profile screen (name, icon download, picked icon upload), as the sign-in opens it. */
public class ProfileTest extends SdkTestSupport {
    /**
     * Endpoint that the profile update posts to; the tests inspect the requests it received.
     */
    private static final String PROFILE = "api/sdk/2/profile.json";

    /**
     * Popup that openProfile() built; pickIcon and the rebuild test use it.
     */
    private RankersPopupActivity popup;
    /**
     * Address of player 4's icon. It is downloaded when the screen opens and read back after an
     * upload.
     */
    private String iconUrl;

    /** Opens the profile screen in the popup as LoginWebViewClient does for a new player (id 4). */
    private UpdateProfileFragment openProfile() {
        setupAndUpdate();
        signIn();
        popup = showPopup();
        // The icon address is on the test API host, so both the download and the read-back go to
        // the test server.
        iconUrl = "http://" + server.apiServer().host() + "/img/icon/4-0.png";
        Bundle args = new Bundle();
        args.putString("EXTRA_PLAYER_NAME_STRING", "Player 4");
        args.putString("EXTRA_PROF_IMG_SRC_STRING", iconUrl);
        UpdateProfileFragment profile = new UpdateProfileFragment();
        profile.setArguments(args);
        // Adds the fragment into the popup's root container, found by its resource name.
        popup.getSupportFragmentManager().beginTransaction()
                .add(ResourceIds.getViewId(popup, "rankers_sdk_rankers_popup_activity_root_view_group"), profile)
                .commit();
        // Waits for the fragment to resume, so its views exist before the tests touch them.
        waitFor("the profile screen", profile::isResumed);
        return profile;
    }

    private void awaitChallengeScreen(UpdateProfileFragment profile) {
        awaitFragment(popup, ChallengeFragment.class);
        // Reaching the challenge screen is not enough: the profile fragment must also have left
        // the popup.
        assertFalse(profile.isAdded());
    }

    @Test
    public void changedNameIsPostedAndChecked() {
        UpdateProfileFragment profile = openProfile();
        ImageView icon = view(profile, "rankers_sdk_update_profile_fragment_icon_image");
        // The icon loads asynchronously; the first one fetched from iconUrl is 16 pixels wide.
        waitFor("the icon", () -> icon.getDrawable() != null);
        assertEquals(16, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        EditText name = view(profile, "rankers_sdk_update_profile_fragment_player_name_edit_text");
        String rest = "rankers_sdk_update_profile_fragment_player_name_rest_count_text";
        // The remaining count starts at 22, which is the 30 allowed characters minus the 8 in
        // "Player 4". Appending one character gives 21.
        assertEquals("22", text(profile, rest));
        name.getText().append("!");
        assertEquals("21", text(profile, rest));

        name.setText("");
        assertEquals("30", text(profile, rest));
        view(profile, "rankers_sdk_update_profile_fragment_challenge_button").performClick();
        assertEquals("ユーザー名を入力して下さい", awaitDialogMessage());
        // This name has 31 characters, one over the limit of 30, so the count shows -1 and the
        // post is refused.
        name.setText("abcdefghijklmnopqrstuvwxyz01234");
        assertEquals("-1", text(profile, rest));
        view(profile, "rankers_sdk_update_profile_fragment_challenge_button").performClick();
        assertEquals("ユーザー名が長すぎます", awaitDialogMessage());
        // Neither rejected name reached the server.
        assertTrue(server.received(PROFILE).isEmpty());

        name.setText("Ace");
        view(profile, "rankers_sdk_update_profile_fragment_challenge_button").performClick();
        awaitChallengeScreen(profile);
        assertEquals("Ace", server.received(PROFILE).get(0).get("player_name"));
    }

    @Test
    public void pickedIconIsUploadedWhenBackIsConfirmed() throws Exception {
        UpdateProfileFragment profile = pickIcon(openProfile());
        // Back pressed with a picked icon asks for confirmation instead of leaving.
        popup.onBackPressed();
        assertEquals("ユーザ名とアイコンを更新し、大会にチャレンジしますか？", confirmMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitChallengeScreen(profile);
        Map<String, String> posted = server.received(PROFILE).get(0);
        // The name was not changed, so only the icon is posted and there is no player_name key.
        assertFalse(posted.containsKey("player_name"));
        assertStoredIconIs40By20();
    }

    @Test
    public void aPickedIconOutlivesTheScreenBeingRebuilt() throws Exception {
        UpdateProfileFragment profile = pickIcon(openProfile());
        // Rebuilt from its saved state, as after a rotation.
        FragmentManager fm = popup.getSupportFragmentManager();
        UpdateProfileFragment restored = new UpdateProfileFragment();
        restored.setArguments(profile.getArguments());
        // The saved instance state is what must carry the picked image. The arguments hold only
        // the original name and URL.
        restored.setInitialSavedState(fm.saveFragmentInstanceState(profile));
        fm.beginTransaction().remove(profile)
                .add(ResourceIds.getViewId(popup, "rankers_sdk_rankers_popup_activity_root_view_group"), restored).commit();
        waitFor("the restored screen", restored::isResumed);
        view(restored, "rankers_sdk_update_profile_fragment_challenge_button").performClick();
        awaitChallengeScreen(restored);
        assertStoredIconIs40By20();
    }

    /** Picks a 40 x 20 image, handed back at a content address as the gallery does. */
    private UpdateProfileFragment pickIcon(UpdateProfileFragment profile) throws Exception {
        // Tapping the icon area must start a get-content request for images.
        view(profile, "rankers_sdk_update_profile_fragment_icon_area").performClick();
        ShadowActivity.IntentForResult picker = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // Only the low 16 bits are compared, because a request started from a support fragment has
        // the fragment's index packed into the upper bits.
        assertEquals(1, picker.requestCode & 0xffff);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 x 20 PNG is encoded with ImageIO and served at a content URI through the
        // shadow content resolver.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB), "png", png);
        Uri picked = Uri.parse("content://gallery/picked/40");
        shadowOf(popup.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // After RESULT_OK with that URI as data, the icon view must hold the picked 40-wide
        // bitmap.
        shadowOf(popup).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView icon = view(profile, "rankers_sdk_update_profile_fragment_icon_image");
        assertEquals(40, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        return profile;
    }

    private void assertStoredIconIs40By20() throws Exception {
        // Reads the icon back over HTTP from the same address. A size of 40 by 20 shows that the
        // picked image was stored.
        try (InputStream in = new URL(iconUrl).openStream()) {
            BufferedImage stored = ImageIO.read(in);
            assertEquals(40, stored.getWidth());
            assertEquals(20, stored.getHeight());
        }
    }

    private static String confirmMessage() {
        // Waits for a dialog that exists and is showing.
        waitFor("the confirm dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }
}
