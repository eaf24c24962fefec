/*
 * Watches the login WebView for redirects to the SDK's own URL scheme and turns them into results.
 * A scheme URL carries its outcome in the query. Error fields either close the screen or show an
 * error dialog. A full set of success fields has its two tokens decrypted with RsaKeyManager and
 * stored in SdkManager; then a registered player moves on to UpdateProfileFragment, and any other
 * player triggers the competition request, whose CompetitionCallback shows the ranking screen. Any
 * other URL is left to the WebView and echoed in the status text.
 */
package co.brivonix.sdk.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.brivonix.sdk.Rankers;
import co.brivonix.sdk.competition.RsaKeyManager;
import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.Competition;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.ui.image.ResourceIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class LoginWebViewClient extends WebViewClient {

    final LoginFragment fragment;

    LoginWebViewClient(LoginFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled;

        // URLスキームでない場合はWebViewを使用して開く
        if (url.startsWith(SdkManager.getInstance().getSdkUrlScheme(view.getContext()))) {
            Uri uri = Uri.parse(url);
            String query = uri.getEncodedQuery();
            Map<String, String> extras = APIClient.getInstance().parseQuery(query); // queryからパラメータを取得

            // エラーの場合
            if (extras.containsKey("error_code") || extras.containsKey("error_message")) {
                // Error codes 13 and 15 close the login screen without a dialog. If only
                // error_message is present, the message is shown.
                if ("13".equals(extras.get("error_code")) || "15".equals(extras.get("error_code"))) {
                    fragment.getFragmentManager().popBackStack();
                    handled = true;
                } else {
                    fragment.showErrorDialog(extras.get("error_message"), true);
                    handled = true;
                }
            }
            // 成功の場合
            else if (extras.containsKey("encrypted_sdk_login_token")
                    && extras.containsKey("encrypted_sdk_master_token")
                    && extras.containsKey("player_name")
                    && extras.containsKey("prof_img_src")
                    && extras.containsKey("is_registered")) {

                // 取得したトークンを復号化
                String loginToken = RsaKeyManager.getInstance().decrypt(extras.get("encrypted_sdk_login_token"));
                String masterToken = RsaKeyManager.getInstance().decrypt(extras.get("encrypted_sdk_master_token"));

                // A null from either decryption is treated as failure, and in that case nothing is
                // stored.
                if (loginToken != null && masterToken != null) {

                    // セーブ
                    SdkManager.getInstance().setLoginToken(fragment.getContext(), loginToken);
                    SdkManager.getInstance().setMasterToken(fragment.getContext(), masterToken);

                    Competition competition = SdkManager.getInstance().getCompetition();
                    // The welcome flag is stored per competition id, taken from the competition
                    // already held in SdkManager.
                    SdkManager.getInstance().setCompetitionWelcomeShown(fragment.getContext(), competition.getId(), true);

                    // プロファイル更新
                    if (extras.get("is_registered").equals("1")) {

                        // 次の画面に情報を渡す
                        Bundle arg = new Bundle();
                        arg.putString("EXTRA_PLAYER_NAME_STRING", extras.get("player_name"));
                        arg.putString("EXTRA_PROF_IMG_SRC_STRING", extras.get("prof_img_src"));
                        UpdateProfileFragment nextFragment = new UpdateProfileFragment();
                        nextFragment.setArguments(arg);

                        // 画面表示
                        FragmentManager frManager = fragment.getActivity().getSupportFragmentManager();
                        // Pops everything down to and including the IntroWebFragment entry, then
                        // also removes the login and intro fragments by tag, so neither remains
                        // beneath the new profile fragment.
                        frManager.popBackStack(IntroWebFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        FragmentTransaction tran = frManager.beginTransaction();
                        tran.remove(frManager.findFragmentByTag(LoginFragment.class.getSimpleName()));
                        tran.remove(frManager.findFragmentByTag(IntroWebFragment.class.getSimpleName()));
                        tran.add(ResourceIds.getViewId(fragment.getContext(), "rankers_sdk_rankers_popup_activity_root_view_group"), nextFragment);
                        tran.commit();

                    } else {

                        // Query parameters for the competition request: the URL scheme is always
                        // sent, while the login token just saved and the app version are sent only
                        // when SdkManager and Rankers return non-null values.
                        List<Pair<String, String>> params = new ArrayList<>();
                        params.add(new Pair<>("sdk_urlscheme", SdkManager.getInstance().getSdkUrlScheme(view.getContext())));
                        if (SdkManager.getInstance().getLoginToken(fragment.getContext()) != null) {
                            params.add(new Pair<>("sdk_login_token", SdkManager.getInstance().getLoginToken(fragment.getContext())));
                        }
                        if (Rankers.getInstance().appVersion(view.getContext()) != null) {
                            params.add(new Pair<>("app_version", String.valueOf(Rankers.getInstance().appVersion(view.getContext()))));
                        }

                        // Apiを叩いて/competitionを取得
                        APIClient.getInstance().getCompetition(fragment.getContext(), params, new CompetitionCallback(this));
                    }

                } else {
                    fragment.showErrorDialog("ログインに失敗しました", true);
                }
                // Set for both decryption outcomes, so the scheme URL is never loaded.
                handled = true;
            } else {
                fragment.showErrorDialog("ログインに失敗しました", true);
                handled = true;
            }
        } else {
            // A non-scheme URL is shown in the status text and loaded by the WebView itself.
            fragment.statusText.setText(url);
            handled = false;
        }
        return handled;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The page is hidden and the error description is shown with popBackStack true, so
        // pressing OK also pops the back stack.
        fragment.webView.setVisibility(View.INVISIBLE);
        fragment.showErrorDialog(description, true);
    }
}
