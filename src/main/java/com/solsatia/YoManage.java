/*
 * Static entry point through which host apps use the offer wall. getInstance stores the context
 * and credentials the first time it is called. init passes them to AndroidUtil.initSdk and starts
 * YoS when that succeeds, and showOffer opens YoA only after both steps. Point balance and
 * spending calls go straight to ApiClient through callback wrappers, and a give-points listener is
 * kept statically for other code to read.
 */
package com.solsatia;

import android.content.Context;
import android.content.Intent;

public class YoManage {
    private static YoManage instance;
    private static String appId = "";
    private static String appKey = "";
    private static Context appContext;
    private static boolean initialized;
    private static PointListener givePointListener;

    private YoManage(Context context) {
        appContext = context;
    }

    public static void consumePoints(int usePoints, PointListener pointListener) {
        com.solsatia.api.ApiClient.consumePoints(usePoints, new ConsumePointsCallback(pointListener));
    }

    public static YoManage getInstance(Context context) {
        return getInstance(context, null, null);
    }

    /**
     * Only the first call takes effect, so later contexts and credentials are ignored. Calling
     * getInstance(context) first leaves appId and appKey null.
     */
    public static YoManage getInstance(Context context, String appId, String appKey) {
        if (instance == null) {
            instance = new YoManage(context);
            YoManage.appId = appId;
            YoManage.appKey = appKey;
        }
        return instance;
    }

    public static PointListener getPointListener() {
        return givePointListener;
    }

    public static void getPoints(PointListener pointListener) {
        com.solsatia.api.ApiClient.getPoints(new GetPointsCallback(pointListener));
    }

    /**
     * Must follow getInstance, because appContext is null until then.
     */
    public static void init() {
        initialized = com.solsatia.util.AndroidUtil.initSdk(appContext, appId, appKey);
        if (initialized) {
            appContext.startService(new Intent(appContext, YoS.class));
        }
    }

    public static void setGivePointListener(PointListener pointListener) {
        givePointListener = pointListener;
    }

    public static void showOffer(Context context) {
        showOffer(context, "");
    }

    public static void showOffer(Context context, String userId) {
        if (instance != null && initialized) {
            // Each call replaces the stored context with the caller's. A null or empty userId
            // keeps whatever id was stored before.
            appContext = context;
            if (userId != null && !userId.equals("")) {
                com.solsatia.util.WallDataStore.setUserId(userId);
            }
            Intent intent = new Intent(appContext, YoA.class);
            appContext.startActivity(intent);
        }
    }
}
