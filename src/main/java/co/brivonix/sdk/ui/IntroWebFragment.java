/*
 * Shows the competition intro page in a WebView created at run time inside the layout's container.
 * onCreate reads the URL, onCreateView builds the views and wires the buttons, and
 * onActivityCreated loads the page, so the URL argument must be set before the fragment is added.
 * onClick handles the buttons: close finishes the popup, login opens the provider dialog, and
 * challenge records the welcome and swaps in ChallengeFragment. LoginDialogFragment builds the
 * sign-in URL, and onDestroy tears the WebView down.
 */
package co.brivonix.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import co.brivonix.sdk.competition.RsaKeyManager;
import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.ui.image.ResourceIds;

/**
 * Introduction page of the competition ("EXTRA_URL_STRING"), with the login button for a player
 * without a login token and the challenge button for one with it.
 */
public class IntroWebFragment extends Fragment implements View.OnClickListener {

    /**
     * Set to null in onDestroy, after the view has been destroyed.
     */
    WebView webView;

    private FrameLayout container;

    String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must not be null here, so the fragment has to be created with its arguments
        // set.
        url = getArguments().getString("EXTRA_URL_STRING");
    }

    @SuppressLint({"InflateParams", "SetJavaScriptEnabled"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Context context = getContext();
        View root = inflater.inflate(ResourceIds.getLayoutId(context, "rankers_sdk_introduction_fragment"), null, false);

        container = (FrameLayout) root.findViewById(ResourceIds.getViewId(context, "rankers_sdk_introduction_fragment_webview_container"));
        // Built from the application context, so the WebView does not hold a reference to the
        // activity.
        webView = new WebView(context.getApplicationContext());
        // Software rendering is applied on API 21 alone.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        container.addView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient());

        root.findViewById(ResourceIds.getViewId(context, "rankers_sdk_introduction_fragment_close_button_area")).setOnClickListener(this);
        root.findViewById(ResourceIds.getViewId(context, "rankers_sdk_introduction_fragment_login_button")).setOnClickListener(this);
        root.findViewById(ResourceIds.getViewId(context, "rankers_sdk_introduction_fragment_challenge_button")).setOnClickListener(this);

        // The login area is for players without a login token, the challenge area for the others.
        boolean loggedIn = SdkManager.getInstance().hasLoginToken(context);
        // The two areas are exclusive: a player with a token sees only the challenge area.
        root.findViewById(ResourceIds.getViewId(context, "rankers_sdk_introduction_fragment_login_area")).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        root.findViewById(ResourceIds.getViewId(context, "rankers_sdk_introduction_fragment_challenge_area")).setVisibility(loggedIn ? View.VISIBLE : View.GONE);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loaded here because the WebView built in onCreateView exists by now.
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        int id = v.getId();
        // Any id other than close or login is treated as the challenge button; only these three
        // views use this listener.
        if (id == ResourceIds.getViewId(context, "rankers_sdk_introduction_fragment_close_button_area")) {
            getActivity().finish();
        } else if (id == ResourceIds.getViewId(context, "rankers_sdk_introduction_fragment_login_button")) {
            new LoginDialogFragment().show(getFragmentManager(), LoginDialogFragment.class.getSimpleName());
        } else {
            // Records the welcome as shown for the current competition's id, which must be
            // present.
            SdkManager.getInstance().setCompetitionWelcomeShown(context, SdkManager.getInstance().getCompetition().getId(), true);
            // replace without the back stack, so back does not return to the intro from the
            // challenge.
            getFragmentManager().beginTransaction()
                    .replace(ResourceIds.getViewId(context, "rankers_sdk_rankers_popup_activity_root_view_group"),
                            new ChallengeFragment(), ChallengeFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onDestroy() {
        // Loading is stopped and the clients cleared before the view leaves the container and is
        // destroyed.
        webView.stopLoading();
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        container.removeAllViews();
        webView.removeAllViews();
        webView.destroy();
        webView = null;

        super.onDestroy();
    }

    /**
     * Chooses Facebook or Twitter; either opens LoginFragment over the introduction, on the back
     * stack under the introduction's name.
     */
    public static class LoginDialogFragment extends DialogFragment implements View.OnClickListener {

        /**
         * Each of the three areas routes to onClick below.
         */
        @SuppressLint("InflateParams")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
            Context context = getContext();
            View root = inflater.inflate(ResourceIds.getLayoutId(context, "rankers_sdk_login_dialog_fragment"), null, false);
            root.findViewById(ResourceIds.getViewId(context, "rankers_sdk_login_dialog_facebook_login_area")).setOnClickListener(this);
            root.findViewById(ResourceIds.getViewId(context, "rankers_sdk_login_dialog_twitter_login_area")).setOnClickListener(this);
            root.findViewById(ResourceIds.getViewId(context, "rankers_sdk_login_dialog_terms_text")).setOnClickListener(this);
            return root;
        }

        @Override
        public void onClick(View v) {
            Context context = getContext();
            int id = v.getId();
            // The terms link opens in a browser and returns early, so the dialog stays open.
            if (id == ResourceIds.getViewId(context, "rankers_sdk_login_dialog_terms_text")) {
                startActivity(new Intent(Intent.ACTION_VIEW, APIClient.getInstance().termsUrl()));
                return;
            }
            // The public key, the app's URL scheme and the device id are put into either
            // provider's login URL.
            String publicKey = RsaKeyManager.getInstance().getPublicKey();
            String urlScheme = SdkManager.getInstance().getSdkUrlScheme(context);
            String deviceId = SdkManager.getInstance().getOrCreateUuid(context);
            // Any id other than the first provider's area selects the second provider's URL.
            Uri loginUrl = id == ResourceIds.getViewId(context, "rankers_sdk_login_dialog_facebook_login_area")
                    ? APIClient.getInstance().facebookLoginUrl(context, publicKey, urlScheme, deviceId)
                    : APIClient.getInstance().twitterLoginUrl(context, publicKey, urlScheme, deviceId);

            Bundle args = new Bundle();
            args.putString("EXTRA_LOGIN_URL", loginUrl.toString());
            LoginFragment fragment = new LoginFragment();
            fragment.setArguments(args);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(ResourceIds.getViewId(context, "rankers_sdk_rankers_popup_activity_root_view_group"),
                            fragment, LoginFragment.class.getSimpleName())
                    .addToBackStack(IntroWebFragment.class.getSimpleName())
                    .commit();
            // The dialog is dismissed after the transaction is committed, leaving the login page
            // on screen.
            dismiss();
        }
    }
}
