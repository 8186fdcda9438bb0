/*
 * Popup that lets the user share an ad to up to four platforms and reports each successful share
 * to a server. The constructor inflates custom_board, hides every platform row whose id string is
 * not in shareIds, wires the rest to onClick, and shows adsId as the share code. A click starts a
 * ShareAction for the matching SHARE_MEDIA. On success the callback maps the platform back to the
 * same id string, posts a report on a background thread and shows a toast. Result, error and
 * cancel all dismiss the popup, and each report carries a per-device md5 and the stored Token.
 */
package com.umeng.soexample.commons;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.mivevel.huoshan.R;
import com.mivevel.huoshan.callback.HttpRequester;
import com.mivevel.huoshan.http.HttpPostClient;
import com.mivevel.huoshan.http.JsonUtils;
import com.mivevel.huoshan.util.DeviceInfo;
import com.solsatia.util.Md5Util;

import java.util.List;

import org.json.JSONObject;

/**
 * 自定义的弹出的share board
 */

public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

    private Activity mActivity;
    private HttpRequester net = new HttpPostClient();
    private SharedPreferences userPrefs = null;
    private DeviceInfo deviceInfo;
    /**
     * Fixed at construction from the device id, IMSI and Android id joined together, and sent as
     * Verify with every report.
     */
    private String md5id;
    private String adsId;
    /**
     * Holds platform id strings "1" to "4". It must not be null, because initView calls contains
     * on it.
     */
    private List<String> shareIds;

    public CustomShareBoard(Activity activity,String adsId,List<String> shareIds) {
        super(activity);
        mActivity = activity;
        this.adsId = adsId;
        this.shareIds = shareIds;
        initView();
    }

    private void initView() {

        deviceInfo = new DeviceInfo(mActivity);
        userPrefs = mActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        md5id = Md5Util.md5(deviceInfo.getDeviceId() + deviceInfo.getImsi() + deviceInfo.getAndroidId());

        View mMenuView = LayoutInflater.from(mActivity).inflate(R.layout.custom_board, null);
        //微信平台
        if (!shareIds.contains("1")){
            // Each row is either hidden or given this popup as its click listener, so onClick only
            // receives visible rows.
            mMenuView.findViewById(R.id.linear_wechat).setVisibility(View.GONE);
        }else {
            mMenuView.findViewById(R.id.linear_wechat).setOnClickListener(this);
        }
       //微信朋友圈平台
        if (!shareIds.contains("2")){
            mMenuView.findViewById(R.id.linear_wechat_circle).setVisibility(View.GONE);
        }else {
            mMenuView.findViewById(R.id.linear_wechat_circle).setOnClickListener(this);
        }
       //QQ平台
        if (!shareIds.contains("3")) {
            mMenuView.findViewById(R.id.linear_qq).setVisibility(View.GONE);
        }else {
            mMenuView.findViewById(R.id.linear_qq).setOnClickListener(this);
        }
        //QQ空间
        if (!shareIds.contains("4")){
            mMenuView.findViewById(R.id.linear_qqzone).setVisibility(View.GONE);
        }else {
            mMenuView.findViewById(R.id.linear_qqzone).setOnClickListener(this);
        }
        ((TextView)mMenuView.findViewById(R.id.text_share_code)).setText(adsId);
        this.setContentView(mMenuView);
        //设置弹出窗口的宽
        this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        //设置弹出窗口的高
        this.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可获取焦点
        this.setFocusable(true);
//设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);

    }


    @Override
    public void onClick(View v) {
        // Switching on R.id values needs them to be compile-time constants, which holds in an
        // application module but not in a library module.
        switch (v.getId()) {
            case R.id.linear_wechat:
                performShare(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.linear_wechat_circle:
                performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.linear_qq:
                performShare(SHARE_MEDIA.QQ);
                break;
            case R.id.linear_qqzone:
                performShare(SHARE_MEDIA.QZONE);
        }
    }

    /**
     * 执行分享操作
     */
    private void performShare(SHARE_MEDIA platform) {
        new ShareAction(mActivity).setPlatform(platform)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {

                        // For any platform outside the four cases, platformName stays null, no
                        // report is sent, and the toast text begins with "null".
                        String platformName = null;
                        switch (platform) {
                            case QZONE:
                                reportShare("4");//QQ空间分享成功
                                platformName = "QQ空间";
                                break;
                            case WEIXIN:
                                reportShare("1");//微信分享成功
                                platformName = "微信";
                                break;
                            case WEIXIN_CIRCLE:
                                reportShare("2");//朋友圈分享成功
                                platformName = "朋友圈";
                                break;
                            case QQ:
                                reportShare("3");//QQ分享成功
                                platformName = "QQ";
                                break;
                        }
                        String showText = platformName + "平台分享成功";
                        Toast.makeText(mActivity, showText, Toast.LENGTH_LONG).show();
                        // The popup closes on result, error and cancel alike; only onStart leaves
                        // it open.
                        dismiss();
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        dismiss();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        dismiss();
                    }
                }).share();
    }

    /**
     * 上报分享结果
     *
     * @param shareType "1":"微信","2":"朋友圈","3":"QQ","4":"QQ空间"
     */
    private void reportShare(String shareType) {
        // With an empty or missing Token, the report is skipped without any message.
        String token = userPrefs.getString("Token", "");
        if (!token.equals("")) {
            // PARAM holds AdsId and ShareType. The outer envelope adds the fixed FUNC value, the
            // token, and md5id as Verify.
            JSONObject param = JsonUtils.toJsonObject(new String[]{"AdsId", "ShareType"},
                    new String[]{adsId, shareType});
            final String data = JsonUtils.toLogJson(new String[]{"FUNC", "Token",
                            "PARAM", "Verify"},
                    new Object[]{"201008", token, param, md5id});
            // Keeps the network post off the calling thread; failures are only printed.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        net.post("MSG", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

}
