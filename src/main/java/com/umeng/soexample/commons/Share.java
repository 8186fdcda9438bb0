/*
 * Thin wrapper around one ShareAction bound to an activity, used to share a web link. getShareWeb
 * builds a UMWeb with a title, a description and a thumbnail taken from either a bundled drawable
 * or the logo string. The four platform methods set the platform and media and share at once.
 * directShare parses a JSON description, builds the link, and on success reports back to the page
 * through WebJsBridge.ajaxShare with the id and 200 joined by an underscore.
 */
package com.umeng.soexample.commons;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.mivevel.huoshan.R;
import com.mivevel.huoshan.app.WebJsBridge;
import com.mivevel.huoshan.diyview.ToastUtils;

import org.json.JSONObject;

public class Share {
    private Activity activity;
    /**
     * One ShareAction is reused by every call on this object instead of being rebuilt for each
     * share. getShare returns a new Share each time.
     */
    private ShareAction shareAction;

    public Share(Activity activity) {
        this.activity = activity;
        shareAction = new ShareAction(this.activity);
    }

    public static Share getShare(Activity activity) {
        return new Share(activity);
    }

    public UMWeb getShareWeb(String logo, String url, String title, String description) {
        UMImage image = null;
        // An empty logo uses the bundled splash_logo; any other string is handed to UMImage as the
        // image source. A null logo throws here.
        if (logo.equals("")) {
            image = new UMImage(activity, R.drawable.splash_logo);
        } else if (!logo.equals("")) {
            image = new UMImage(activity, logo);
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(image);  //缩略图
        web.setDescription(description);
        return web;
    }

    public void shareWEIXIN(String logo, String url, String title, String description) {
        shareAction.setPlatform(SHARE_MEDIA.WEIXIN).withMedia(getShareWeb(logo, url, title, description)).share();
    }

    public void shareQQ(String logo, String url, String title, String description) {
        shareAction.setPlatform(SHARE_MEDIA.QQ).withMedia(getShareWeb(logo, url, title, description)).share();
    }

    public void shareQZONE(String logo, String url, String title, String description) {
        shareAction.setPlatform(SHARE_MEDIA.QZONE).withMedia(getShareWeb(logo, url, title, description)).share();
    }

    public void shareWEIXIN_CIRCLE(String logo, String url, String title, String description) {
        shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(getShareWeb(logo, url, title, description)).share();
    }

    /**
     * @param info  分享的信息
     * @param platform 通过哪种方式分享
     */
    public void directShare(String info, SHARE_MEDIA platform, WebJsBridge webJsBridge) {
        try {
            // Every key is read with getString, so a missing id, code, logo, url, title or content
            // throws. The catch below then prints it and nothing is shared.
            JSONObject jsonObject = new JSONObject(info);
            final String id = jsonObject.getString("id");
            String code = jsonObject.getString("code");
            String logo = jsonObject.getString("logo");
            String url;
            // A non-empty code appends /id/ and the id, so url "base" with id "7" becomes
            // "base/id/7". An empty code uses url unchanged.
            if (!code.equals("")) {
                url = jsonObject.getString("url") + "/id/" + id;
            } else {
                url = jsonObject.getString("url");
            }
            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");
            UMShareListener umShareListener = new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {
                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    // Success passes "<id>_200" to the page bridge, so id 7 gives "7_200". Errors
                    // only show a toast, and cancel does nothing.
                    webJsBridge.ajaxShare(id + "_" + "200");
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    ToastUtils.showToast(activity, "分享失败", Toast.LENGTH_LONG);
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {

                }
            };
            System.out.println("----:" + url);
            // Unlike the per-platform methods, this path attaches a callback before sharing.
            shareAction.setPlatform(platform).withMedia(getShareWeb(logo, url, title, content)).setCallback(umShareListener).share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
