package com.mivevel.huoshan.diyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView with a 3-pixel horizontal progress bar laid over its top edge while a page loads.
 */
public class ProgressWebView extends WebView {

	private ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		/* Construct the loading bar and add it as a child of the WebView. */
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView lays out its children with AbsoluteLayout parameters; x 0 and y 0 place the bar
		// at the top-left of the content.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 3, 0, 0));

		addView(progressBar);

		/* Use a modified WebChromeClient that updates the progress bar. */
		setWebChromeClient(new ProgressChromeClient());

	}

	public ProgressWebView(Context context) {
		super(context);

		/* Construct the loading bar and add it as a child of the WebView. */
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 3, 0, 0));

		addView(progressBar);

		/* Use a modified WebChromeClient that updates the progress bar. */
		setWebChromeClient(new ProgressChromeClient());

	}

	@Override
	protected void onScrollChanged(int x, int y, int oldl, int oldt) {
		/* Move the loading bar to the correct position */
		AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
		// Child positions are in content coordinates, so the bar is moved by the scroll offset to
		// stay at the visible top.
		layout.x = x;
		layout.y = y;
		progressBar.setLayoutParams(layout);

		super.onScrollChanged(x, y, oldl, oldt);
	}

	public class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden; any lower value shows it again, so a new page load brings
			// it back.
			if (newProgress == 100) {
				progressBar.setVisibility(GONE);
			} else {
				if (progressBar.getVisibility() == GONE)
					progressBar.setVisibility(VISIBLE);
				progressBar.setProgress(newProgress);
			}

			super.onProgressChanged(view, newProgress);

		}

	}
}
