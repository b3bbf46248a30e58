/*
 * Loads the page named by the launching intent's data URI into a full-screen WebView that has a
 * HelpTitleClient attached.
 */
package com.garteza.n64;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Displays Help information in a WebView.
 */
public class HelpActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WebView wv = new WebView(this);
		wv.setWebChromeClient(new HelpTitleClient(this));
		setContentView(wv);

		Intent intent = getIntent();
		// The intent must carry a data URI, because a null getData() fails here.
		wv.loadUrl(intent.getData().toString());
	}
} // HelpActivity
