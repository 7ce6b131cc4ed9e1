/*
 * Displays the page given by the "url" intent extra in a WebView with JavaScript, zoom and a wide
 * viewport enabled and the cache bypassed. The chrome client drives a progress bar and copies each
 * page title into the header. The view client keeps link navigation inside this WebView. The back
 * image and goBack both just finish the activity.
 */
package com.belnevia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnevia.R;
import com.belnevia.util.ActivityManager;

public class WebviewActivity extends PayBaseActivity {
	private WebView webView;
	private ImageView backButton;
	ProgressBar progressBar;
	TextView titleView;

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {

		WebSettings settings = webView.getSettings();
		// With LOAD_NO_CACHE, every load goes to the network instead of using cached content.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);

		webView.loadUrl(getIntent().getStringExtra("url"));

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				// Progress runs from 0 to 100. The bar hides at exactly 100 and shows for any
				// lower value, so it reappears when a new navigation starts.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleView.setText(title);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link is loaded into this same view, and returning true tells the WebView
				// the load was already handled here.
				view.loadUrl(url);
				return true;
			}

			// This override and the next two only call super and add no behaviour.
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url,
					android.graphics.Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.wv_webview_web);
		progressBar = (ProgressBar) findViewById(R.id.pb_webview_bar);
		titleView = (TextView) findViewById(R.id.webview_title);
		backButton = (ImageView) findViewById(R.id.countSafeImageViewBack);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Called last because the chrome client writes to progressBar and titleView, which are
		// assigned just above.
		initWebView();
	}

	/**
	 * Takes a View argument in the form used by layout onClick attributes, and behaves the same as
	 * the back image.
	 */
	public void goBack(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		// The layout must be set before initViews, because findViewById looks up its views in it.
		setContentView(R.layout.activity_webview);
		initViews();
	}
}
