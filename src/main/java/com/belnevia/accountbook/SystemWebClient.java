/*
 * Web client for MessageFragment's system-message WebView, working like the recommended one. The
 * shared progress bar shows while a page loads and hides on finish or error, and a finished load
 * sets systemLoaded.
 */
package com.belnevia.accountbook;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class SystemWebClient extends WebViewClient
{
    final MessageFragment fragment;

    SystemWebClient( MessageFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading( WebView view, String url )
    {
        // Returning false keeps clicked links loading inside this WebView.
        return false;
    }

    @Override
    public void onPageFinished( WebView view, String url )
    {
        super.onPageFinished( view, url );
        fragment.progressBar.setVisibility( View.INVISIBLE );
        fragment.systemLoaded=true;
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
        // An error hides the bar without setting systemLoaded.
        fragment.progressBar.setVisibility( View.INVISIBLE );
    }

}
