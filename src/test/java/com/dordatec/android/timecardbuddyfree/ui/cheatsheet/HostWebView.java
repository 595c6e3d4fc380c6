package com.dordatec.android.timecardbuddyfree.ui.cheatsheet;

import android.graphics.Picture;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's web renderer, which Robolectric's WebView lacks: render() hands the page's picture to
 * the listener the code registered, as the renderer does once the HTML is drawn.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

	static HostWebView last;
	@RealObject WebView webView;
	WebView.PictureListener listener;

	@Implementation
	protected void setPictureListener(WebView.PictureListener listener) {
		this.listener = listener;
		last = this;
	}

	@Implementation
	protected Picture capturePicture() {
		Picture picture = new Picture();
		picture.beginRecording(800, 400);
		return picture;
	}

	void render() {
		listener.onNewPicture(webView, capturePicture());
	}
}
