/*
 * Stand-in for the social sharing SDK that no registry serves (not the real SDK). The sharing apps
 * are host programs: share() hands the web link and title to the system as an ACTION_SEND intent,
 * then reports onStart and onResult for the platform (onError when no app takes the intent).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

	private final Activity activity;
	private SHARE_MEDIA platform;
	private UMWeb web;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		this.web = web;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Unlike Umeng's SDK, onResult follows as soon as the chooser opens rather than when the share
	 * is done, and onCancel is never called.
	 */
	public void share() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (web != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
			send.putExtra(Intent.EXTRA_TEXT, web.getTitle() + " " + web.getUrl());
		}
		if (listener != null) {
			listener.onStart(platform);
		}
		try {
			activity.startActivity(Intent.createChooser(send, String.valueOf(platform)));
		} catch (ActivityNotFoundException e) {
			if (listener != null) {
				listener.onError(platform, e);
			}
			return;
		}
		if (listener != null) {
			listener.onResult(platform);
		}
	}
}
