/*
 * Shows a saved local HTML ad, whose path comes from the fileLoad1 extra, full screen with a close
 * button at the top end. Releasing a touch on the page sends a GET to the sendUrl2 extra and
 * starts a VIEW intent for openUrl. The touch listener returns false, so the WebView still handles
 * the touch itself. The web view, the button and this activity are published in static fields.
 */
package com.sysaria.android.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * Shows the saved ad page; a tap on it reports the click and opens the advertised app's url.
 */
public class ShowAD extends Activity {
	public static ShowAD instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Intent intent = getIntent();
		final String openUrl = intent.getStringExtra("openUrl");
		final String sendUrl2 = intent.getStringExtra("sendUrl2");

		FrameLayout layout = new FrameLayout(this);
		TrinitADSystem.webView_center = new WebView(this);
		TrinitADSystem.webView_center.loadUrl("file://" + intent.getStringExtra("fileLoad1"));
		TrinitADSystem.webView_center.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				TrinitADSystem.HttpUtil.get(sendUrl2, new com.loopj.android.http.AsyncHttpResponseHandler());
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl)));
			}
			return false;
		});
		layout.addView(TrinitADSystem.webView_center);

		TrinitADSystem.button_click = new ImageButton(this);
		TrinitADSystem.button_click.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		// Closing only finishes this activity; the static fields keep pointing at its views.
		TrinitADSystem.button_click.setOnClickListener(v -> finish());
		layout.addView(TrinitADSystem.button_click, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		setContentView(layout);
	}
}
