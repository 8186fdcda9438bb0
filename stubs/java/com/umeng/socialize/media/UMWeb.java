/*
 * Stand-in for the social sharing SDK that no registry serves (not the real SDK): a web link to
 * share with its title. The ACTION_SEND hand-off carries the link and title only, so the thumbnail
 * and description are not kept.
 */
package com.umeng.socialize.media;

public class UMWeb {

	private final String url;
	private String title;

	public UMWeb(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumb(UMImage thumb) {
	}

	public void setDescription(String description) {
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}
}
