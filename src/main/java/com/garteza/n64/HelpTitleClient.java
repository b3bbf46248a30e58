/*
 * Copies each page title reported by the help WebView into the HelpActivity title.
 */
package com.garteza.n64;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class HelpTitleClient extends WebChromeClient {

	final HelpActivity activity;

	HelpTitleClient(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		activity.setTitle(title);
	}
}
