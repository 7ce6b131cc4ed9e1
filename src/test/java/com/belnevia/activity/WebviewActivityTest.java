/*
 * Checks the web page screen under Robolectric. One test starts it with a url on the local
 * server's port, asserts that the shadow WebView loaded exactly that url with JavaScript on, then
 * taps the back arrow and expects the activity to be finishing. The other hands a second page to
 * the view's WebViewClient and expects it to load in the same view.
 */
package com.belnevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belnevia.AppHost;

/** Job 22: the web page screen loads the url it is given, with scripts on; its back arrow closes it. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

	@Rule
	public final TestRule settle = AppHost.settle();

	@Test
	public void loadsGivenUrlAndClosesOnBack() {
		// The port is read from the running server, so the url is built at run time and the
		// assertion compares against this same string.
		String url = "http://127.0.0.1:" + AppHost.server().getPort() + "/wallet/page/protocol.html";
		Activity web = AppHost.start(WebviewActivity.class, new Intent().putExtra("url", url));
		WebView view = (WebView) web.findViewById(R.id.wv_webview_web);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		AppHost.click(web, R.id.countSafeImageViewBack);
		assertTrue(web.isFinishing());
	}

	@Test
	public void linkInThePageOpensInIt() {
		String page = "http://127.0.0.1:" + AppHost.server().getPort() + "/wallet/page/";
		Activity web = AppHost.start(WebviewActivity.class, new Intent().putExtra("url", page + "recommend.html"));
		WebView view = (WebView) web.findViewById(R.id.wv_webview_web);
		// Calls the client directly, as a tapped link would; the next assertion passes only if the
		// client loaded the link into this WebView.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page + "agreement.html");
		assertEquals(page + "agreement.html", shadowOf(view).getLastLoadedUrl());
	}
}
