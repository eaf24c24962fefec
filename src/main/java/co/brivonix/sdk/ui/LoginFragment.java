/*
 * Hosts a WebView that loads the login URL passed in the fragment arguments and sends its
 * navigation to LoginWebViewClient. The URL is parsed in onCreate, the WebView is built in
 * onCreateView but loaded only in onActivityCreated, and onDestroy detaches and destroys it, so
 * these lifecycle steps depend on that order. showErrorDialog is how the client reports failures:
 * it moves to the UI thread when needed and shows ErrorDialogFragment through
 * ShowErrorDialogRunnable.
 */
package co.brivonix.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.brivonix.sdk.ui.image.ResourceIds;

/**
 * ログイン用のWebViewをホストするフラグメント
 * 引数で渡されたURLをWebViewで表示
 */
public class LoginFragment extends Fragment {

    private Uri loginUrl;
    /**
     * Package-visible so LoginWebViewClient can hide it after a load error; it is null after
     * onDestroy.
     */
    WebView webView;
    private FrameLayout webViewContainer;
    /**
     * Package-visible so LoginWebViewClient can write into it each URL that the WebView loads
     * itself.
     */
    TextView statusText;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // サインインURL
        loginUrl = Uri.parse(getArguments().getString("EXTRA_LOGIN_URL", null));
    }

    @Override
    @SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // Viewの設定
        View v = layoutInflater.inflate(ResourceIds.getLayoutId(getContext(), "rankers_sdk_login_fragment"), null, false);
        v.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_login_fragment_close_button_area")).setOnClickListener(new LoginCloseClickListener(this));
        statusText = (TextView) v.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_login_fragment_text_view"));
        webViewContainer = (FrameLayout) v.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_login_fragment_webview_container"));
        // Built from the application context, so the WebView holds no reference to the activity.
        webView = new WebView(getContext().getApplicationContext());
        // Android 5.0ではソフトウェアレイヤーで描画する
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webViewContainer.addView(webView);
        webView.getSettings().setJavaScriptEnabled(true); // JavaScriptを有効化
        // From here on every navigation passes through LoginWebViewClient, which catches the SDK
        // URL scheme before the page is loaded.
        webView.setWebViewClient(new LoginWebViewClient(LoginFragment.this));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // WebViewの読み込み
        webView.loadUrl(loginUrl.toString());
    }

    @Override
    public void onDestroy() {
        // WebViewの破棄
        webView.stopLoading();
        // The clients are cleared before destroy so that late callbacks no longer reach this
        // fragment.
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webViewContainer.removeAllViews();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    /**
     * エラーメッセージをダイアログで表示する。
     * UIスレッド以外から呼ばれた場合はUIスレッドで表示する。
     *
     * @param errorMessage 表示するメッセージ
     * @param popBackStack trueの場合、OK押下時にバックスタックを戻す
     */
    final void showErrorDialog(@NonNull final String errorMessage, final boolean popBackStack) {
        Activity activity = getActivity();
        if (activity != null) {
            Runnable r = new ShowErrorDialogRunnable(this, errorMessage, popBackStack);
            // Comparing with the main looper's thread shows the dialog at once on the UI thread
            // and posts it from any other thread. A detached fragment (null activity) drops the
            // message.
            if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
                r.run();
            } else {
                activity.runOnUiThread(r);
            }
        }
    }

    /**
     * Reads its message and back-stack flag from its arguments, so Android can rebuild the dialog
     * with the same content when it recreates it.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Bundle args = getArguments();
            final String message = args.getString("EXTRA_MESSAGE_STRING");
            final boolean popBackStackOnOk = args.getBoolean("EXTRA_NEED_POP_BACK_STACK_BOOLEAN", false);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setCancelable(false); // disable back key on the dialog
            // DialogFragment applies its own cancelable flag to the dialog, so that flag is set as
            // well; with both false, only the OK button closes the dialog.
            setCancelable(false);
            builder.setPositiveButton("OK", new ErrorDialogClickListener(this, popBackStackOnOk));
            return builder.create();
        }
    }
}
