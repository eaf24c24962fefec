/*
 * Robolectric tests of the intro page and the sign-in flow. Sign-in opens the login dialog, then a
 * LoginFragment whose WebView client receives the URL. The browse helper fetches the login URL
 * without following redirects and passes the redirect target to that client; load passes any given
 * URL. The tests check which screen follows and the tokens SdkManager stores. A separate test
 * encrypts a string with RsaKeyManager's public key and checks decrypt, including null for
 * undecodable input.
 */
package co.brivonix.sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import co.brivonix.sdk.competition.RsaKeyManager;
import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.ui.ChallengeFragment;
import co.brivonix.sdk.ui.IntroWebFragment;
import co.brivonix.sdk.ui.LoginFragment;
import co.brivonix.sdk.ui.UpdateProfileFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4: the intro page; sign-in through the login dialog and WebView, with encrypted tokens. */
public class LoginTest extends SdkTestSupport {
    /**
     * Prefix of the intro fragment's view names.
     */
    private static final String I = "rankers_sdk_introduction_fragment_";
    /** So no challenge screen keeps ticking into the next test. */
    @Test
    public void introShowsLoginWithoutATokenAndChallengeWithOne() {
        // Before signIn the intro shows the login area and hides the challenge area.
        setupAndUpdate();
        RankersPopupActivity popup = showPopup();
        IntroWebFragment intro = awaitFragment(popup, IntroWebFragment.class);
        assertEquals(View.VISIBLE, view(intro, I + "login_area").getVisibility());
        assertEquals(View.GONE, view(intro, I + "challenge_area").getVisibility());
        view(intro, I + "login_button").performClick();
        Fragment dialog = awaitFragment(popup, IntroWebFragment.LoginDialogFragment.class);
        view(dialog, "rankers_sdk_login_dialog_terms_text").performClick();
        // The terms text starts an ACTION_VIEW intent for APIClient's terms URL.
        Intent terms = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(APIClient.getInstance().termsUrl(), terms.getData());
        view(intro, I + "close_button_area").performClick();
        assertTrue(popup.isFinishing());

        // After signing in, the challenge button replaces the intro with ChallengeFragment and
        // marks competition 1's welcome as shown.
        signIn();
        popup = showPopup();
        intro = awaitFragment(popup, IntroWebFragment.class);
        assertEquals(View.GONE, view(intro, I + "login_area").getVisibility());
        assertEquals(View.VISIBLE, view(intro, I + "challenge_area").getVisibility());
        view(intro, I + "challenge_button").performClick();
        awaitFragment(popup, ChallengeFragment.class);
        assertNull(popup.getSupportFragmentManager().findFragmentByTag("IntroWebFragment"));
        assertTrue(SdkManager.getInstance().isCompetitionWelcomeShown(game, 1));
    }

    @Test
    public void signInStoresTokensThenProfileForANewPlayerOrChallengeForAKnownOne() throws Exception {
        setupAndUpdate();
        RankersPopupActivity popup = showPopup();
        LoginFragment login = openLogin(popup, "facebook");
        // The login URL carries the RSA public key, the app's URL scheme and the device UUID as
        // query parameters.
        Uri url = Uri.parse(login.getArguments().getString("EXTRA_LOGIN_URL"));
        SdkManager sdk = SdkManager.getInstance();
        String uuid = sdk.getOrCreateUuid(game);
        assertEquals("/m/sdk/2/facebook/oauth", url.getPath());
        assertEquals(RsaKeyManager.getInstance().getPublicKey(), url.getQueryParameter("public_key"));
        assertEquals(URL_SCHEME, url.getQueryParameter("sdk_urlscheme"));
        assertEquals(uuid, url.getQueryParameter("device_id"));

        // True means the WebView client handled the redirect instead of loading it.
        assertTrue(browse(login));
        FragmentManager fm = popup.getSupportFragmentManager();
        waitFor("the profile screen", () -> profile(fm) != null);
        // A new player goes to the profile screen with the server's name, and both the login and
        // intro fragments are removed.
        assertEquals("Player 4", profile(fm).getArguments().getString("EXTRA_PLAYER_NAME_STRING"));
        assertNull(fm.findFragmentByTag("LoginFragment"));
        assertNull(fm.findFragmentByTag("IntroWebFragment"));
        String firstToken = sdk.getLoginToken(game);
        // The login token is 32 lowercase hex digits, and the master token equals the second value
        // of server.signIn(uuid).
        assertTrue(firstToken, firstToken.matches("[0-9a-f]{32}"));
        assertEquals(server.signIn(uuid)[1], sdk.getMasterToken(game));
        assertTrue(sdk.isCompetitionWelcomeShown(game, 1));

        // Signing in again on this device: the server knows the player.
        sdk.setLoginToken(game, "");
        popup = showPopup();
        login = openLogin(popup, "twitter");
        // The twitter login path uses sdk/1 while facebook uses sdk/2.
        assertEquals("/m/sdk/1/twitter/oauth", Uri.parse(login.getArguments().getString("EXTRA_LOGIN_URL")).getPath());
        // The count before sign-in is kept, so get(asked) is the first competition request after
        // it, which must carry the new token.
        int asked = server.received("api/sdk/2/competition.json").size();
        assertTrue(browse(login));
        awaitFragment(popup, ChallengeFragment.class);
        assertFalse(shown(popup.getSupportFragmentManager(), "LoginFragment"));
        assertFalse(shown(popup.getSupportFragmentManager(), "IntroWebFragment"));
        String token = sdk.getLoginToken(game);
        assertNotEquals(firstToken, token);
        assertEquals(token, server.received("api/sdk/2/competition.json").get(asked).get("sdk_login_token"));
    }

    @Test
    public void signInErrorsCloseTheLoginScreenOrShowTheirMessage() {
        setupAndUpdate();
        RankersPopupActivity popup = showPopup();
        FragmentManager fm = popup.getSupportFragmentManager();
        // Error codes 13 and 15 close the login screen with no dialog and leave the intro in
        // place.
        for (String code : new String[] {"13", "15"}) {
            assertTrue(load(openLogin(popup, "facebook"), URL_SCHEME + "://login?error_code=" + code));
            waitFor("login closed", () -> !shown(fm, "LoginFragment"));
            assertNotNull(fm.findFragmentByTag("IntroWebFragment"));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }

        // Other errors show error_message in a dialog, with or without an error code.
        load(openLogin(popup, "twitter"), URL_SCHEME + "://login?error_code=1&error_message=" + Uri.encode("Sign-in was cancelled"));
        assertEquals("Sign-in was cancelled", pressOk(fm));
        load(openLogin(popup, "twitter"), URL_SCHEME + "://login?error_message=" + Uri.encode("No code"));
        assertEquals("No code", pressOk(fm));

        // Token values that do not decrypt show the login failure message, and no login token is
        // stored.
        load(openLogin(popup, "facebook"), URL_SCHEME + "://login?encrypted_sdk_login_token=bm9wZQ%3D%3D"
                + "&encrypted_sdk_master_token=bm9wZQ%3D%3D&player_name=A&prof_img_src=B&is_registered=1");
        assertEquals("ログインに失敗しました", pressOk(fm));
        assertFalse(SdkManager.getInstance().hasLoginToken(game));
    }

    @Test
    public void decryptReturnsWhatThePublicKeyEncryptedNullForGarbage() throws Exception {
        // PKCS1 padding is used, so decrypt is expected to return the original, non-ASCII
        // characters included.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(RsaKeyManager.getInstance().getPublicKey()))));
        String token = "ログイン-token-0123";
        assertEquals(token, RsaKeyManager.getInstance().decrypt(Base64.getEncoder().encodeToString(cipher.doFinal(token.getBytes(UTF_8)))));

        // Input that is not Base64, and a 256-byte all-zero block, both give null instead of an
        // exception.
        assertNull(RsaKeyManager.getInstance().decrypt("not*base64!"));
        assertNull(RsaKeyManager.getInstance().decrypt(Base64.getEncoder().encodeToString(new byte[256])));
    }

    private static boolean shown(FragmentManager fm, String tag) {
        Fragment f = fm.findFragmentByTag(tag);
        // A fragment still found by its tag counts only while it is added.
        return f != null && f.isAdded();
    }

    /** The intro's login dialog, then its "facebook" or "twitter" area. */
    private static LoginFragment openLogin(RankersPopupActivity popup, String area) {
        view(awaitFragment(popup, IntroWebFragment.class), I + "login_button").performClick();
        view(awaitFragment(popup, IntroWebFragment.LoginDialogFragment.class), "rankers_sdk_login_dialog_" + area + "_login_area").performClick();
        return awaitFragment(popup, LoginFragment.class);
    }

    /** As the browser would: GET the login URL, hand the redirect to the WebView's client. */
    private static boolean browse(LoginFragment login) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(login.getArguments().getString("EXTRA_LOGIN_URL")).openConnection();
        // Redirects are not followed, so the 302's Location can be handed to the WebView client as
        // a browser would hand it over.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        String location = c.getHeaderField("Location");
        c.disconnect();
        return load(login, location);
    }

    private static boolean load(LoginFragment login, String url) {
        // The WebView is the container's first child.
        WebView web = (WebView) ((ViewGroup) view(login, "rankers_sdk_login_fragment_webview_container")).getChildAt(0);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static UpdateProfileFragment profile(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            // Only a resumed profile fragment counts, so the wait ends once it is actually on
            // screen.
            if (f instanceof UpdateProfileFragment && f.isResumed()) {
                return (UpdateProfileFragment) f;
            }
        }
        return null;
    }

    /** The error dialog's message; its OK closes the login screen. */
    private static String pressOk(FragmentManager fm) {
        // The latest dialog is null until one has been created, hence the null check before
        // isShowing.
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns only once both the login screen and the dialog are gone.
        waitFor("login closed", () -> !shown(fm, "LoginFragment") && !dialog.isShowing());
        return message;
    }
}
