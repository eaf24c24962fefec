/*
 * Loads the holder's URL into its web view, shows the web view and hides the error text, so a
 * click replaces the error state with the page.
 */
package co.brivonix.sdk.ui;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * A click listener class that shows WebView
 */

class WebViewOpenClickListener implements View.OnClickListener {
    
    @NonNull
    private final AboutCompetitionFragment holder;
    
    WebViewOpenClickListener(@NonNull AboutCompetitionFragment holder) {
        this.holder = holder;
    }
    
    @Override
    public void onClick(View v) {
        holder.webView.loadUrl(holder.url);
        holder.webView.setVisibility(View.VISIBLE);
        holder.errorText.setVisibility(View.GONE);
    }
}
