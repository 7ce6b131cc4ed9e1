/*
 * Web client for MessageFragment's recommended-message WebView. It shows the fragment's shared
 * progress bar while a page loads and hides it on finish or error. On finish it also sets
 * recommendLoaded, so switchTab does not request the page again.
 */
package com.belnevia.accountbook;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class RecommendWebClient extends WebViewClient
{
    final MessageFragment fragment;

    RecommendWebClient( MessageFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading( WebView view, String url )
    {
        // Returning false lets this WebView load each clicked link itself.
        return false;
    }

    @Override
    public void onPageFinished( WebView view, String url )
    {
        super.onPageFinished( view, url );
        fragment.recommendLoaded=true;
        fragment.progressBar.setVisibility( View.INVISIBLE );
    }

    @Override
    public void onPageStarted( WebView view, String url, Bitmap favicon )
    {
        super.onPageStarted( view, url, favicon );
        fragment.progressBar.setVisibility( View.VISIBLE );
    }

    @Override
    public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
    {
        super.onReceivedError( view, errorCode, description, failingUrl );
        fragment.progressBar.setVisibility( View.INVISIBLE );
    }
}
