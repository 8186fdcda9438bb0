/*
 * Exposes methods to JavaScript in a ProgressWebView: checking and opening installed apps,
 * checking which APK files exist, saving page values to preferences and downloading APKs.
 * downloadApp moves to the UI thread and may ask for confirmation when off wifi. startDownload
 * then either enqueues a DownloadManager request and registers a receiver and an observer, or
 * starts the installer when the file is already in zylock/app. Both listeners call
 * checkDownloadProgress, which reports a fraction to the page through checkDownStep and, on
 * success, goes through downloadApp again to install. The current download id and name live in the
 * default preferences.
 */
package com.mivevel.huoshan.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.diyview.ProgressWebView;
import com.mivevel.huoshan.util.AppUtils;
import com.mivevel.huoshan.util.DeviceInfo;
import com.mivevel.huoshan.util.FileUtil;
import com.mivevel.huoshan.http.JsonUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;

/**
 * HTML 下载JS 桥
 */
public class DownloadJsBridge {
    private Activity activity;
    private ProgressWebView webView;
    /**
     * Holds the current download id and file name, and is cleared completely once a download
     * succeeds or fails.
     */
    private SharedPreferences defaultPrefs;
    /**
     * Same "Lock_Set" file the settings screen writes; only the "Wifi" flag is read here.
     */
    private SharedPreferences lockPrefs;
    private SharedPreferences adPrefs;

    private String externalDir = Environment.getExternalStorageDirectory()+"";// 外部路径
    /**
     * Must match the "zylock/app" folder passed to setDestinationInExternalPublicDir, so the
     * existence check looks where DownloadManager writes.
     */
    private String apkDir = externalDir+"/zylock/app/";
    private static final String DOWNLOAD_ID_KEY = "downloadId";
    /**
     * Supplied by the caller and used to move JavaScript-triggered work onto its thread, because
     * interface methods are called from a WebView background thread.
     */
    private Handler handler;
    private DeviceInfo deviceInfo;
    private static final Uri DOWNLOADS_URI = Uri
            .parse("content://downloads/my_downloads");
    /**
     * Assigned only in startDownload, so checkDownloadProgress can run only after a download has
     * been enqueued through this bridge.
     */
    private DownloadManager downloadManager;
    private BridgeDownloadObserver downloadObserver;
    private PackageManager packageManager;
    /**
     * 下载完成广播接收器
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            checkDownloadProgress();
        }
    };
    /**
     * Js桥 URL和界面,处理程序,进度条
     */
    public DownloadJsBridge(Activity activity, ProgressWebView webView, Handler handler) {
        this.activity = activity;
        this.webView = webView;
        this.handler = handler;
        /**
         * 获取包名管理对象
         */
       packageManager = activity.getPackageManager();
        /**
         * 获取默认XML文件
         */
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        /**
         * 获取自定义XML
         */
        lockPrefs = activity.getSharedPreferences("Lock_Set",Activity.MODE_PRIVATE);
        /**
         * 广告XML
         */
        adPrefs = activity.getSharedPreferences("AdInfo",Activity.MODE_PRIVATE);
        /**
         * 网络设备信息
         */
        deviceInfo = new DeviceInfo(activity);
    }

    /**
     * 计算两数之比，按指定小数位四舍五入
     */
    private double ratio(double dividend, double divisor, int scale) {
        // Rounds half up at the given scale through decimal strings, so 1 of 3 bytes at scale 3
        // gives 0.333.
        BigDecimal bigDecimal = new BigDecimal(Double.toString(dividend));
        BigDecimal quotient = bigDecimal.divide(new BigDecimal(
                Double.toString(divisor)), scale, BigDecimal.ROUND_HALF_UP);
        return quotient.doubleValue();
    }

    /**
     * The toast is posted through handler because JavaScript calls do not arrive on the UI thread.
     */
    @JavascriptInterface
    public void onHint(final String str){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * 当前下载进度
     */
    @JavascriptInterface
    public void checkDownStep(final double p){
        // Calls the page's checkDownStep with the value quoted, so 0.333 becomes
        // javascript:checkDownStep('0.333'). Posting keeps loadUrl on the handler's thread even
        // when the observer calls this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:checkDownStep('"+p+"')");
            }
        });
    }
    /**
     * 判断文件是否存在
     */
    @JavascriptInterface
    public boolean isAdDown(String name){
        // name is the bare file name without ".apk", looked up in the same folder startDownload
        // writes to.
        if(FileUtil.fileExists(externalDir + "/zylock/app/" + name + ".apk")){
            return true;
        }else{
            return false;
        }

    }
    /**
     * 获取WEB信息将内容保存在XML
     * @param name
     */
    @JavascriptInterface
    public void isShortMessage(String name){
        // Stores the page's value under "short_message" in "AdInfo", replacing any earlier value.
        adPrefs.edit().putString("short_message",name).commit();
    }

    /**
     * 查找列表中哪些文件存在于外部存储
     */
    @JavascriptInterface
    public String isAdFile(String list) {
        // Each entry is appended to the external storage root as given, so it needs its own
        // leading slash, as in "/zylock/app/a.apk". The result is a JSON array string of only the
        // entries that exist, in input order.
        JSONArray existingPaths = new JSONArray();
        List paths = JsonUtils.parseJsonArray(list);

        for (int i = 0; i < paths.size(); i++) {
            if (FileUtil.fileExists(externalDir + (String) paths.get(i))) {
                existingPaths.put(paths.get(i));
            }
        }
        Log.i("json", existingPaths.toString());
        return existingPaths.toString();
    }

    /**
     * 启动指定包名的应用
     * @param packageName
     */
    @JavascriptInterface
    public void openApp(String packageName) {
        // "OpenName" is emptied before any lookup, so it is cleared even when the app cannot be
        // opened.
        adPrefs.edit().putString("OpenName","").commit();
        final PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(info.packageName);
            List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
            // A package with no launcher activity makes next() throw, and a missing package makes
            // getPackageInfo throw. The catch below absorbs both, so nothing opens.
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String className = ri.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn
                        = new ComponentName(packageName, className);
                intent.setComponent(cn);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 页面通过JS传入url,title,name开始下载，非wifi环境下先弹框确认
     */
    @JavascriptInterface
    public void downloadApp(final String url, final String title, final String name) {
        // Runs on the UI thread because the dialog and toasts need it. The prompt appears only
        // when the "Wifi" flag (true by default) is set and DeviceInfo reports any network type
        // other than "1"; otherwise the download starts at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (lockPrefs.getBoolean("Wifi", true)
                            && !deviceInfo.getNetworkType().equals("1")) {
                        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                        dialog.show();
                        // Tapping outside dismisses the dialog without downloading. Only the OK
                        // button is wired, and it starts the download and then cancels the dialog.
                        dialog.setCanceledOnTouchOutside(true);
                        // 重新布局对话框
                        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        // 使用传统XML方法显示
                        Window window = dialog.getWindow();
                        window.setContentView(R.layout.dialog);
                        ((TextView) window.findViewById(R.id.text_dislog_comment)).setText("不在wifi环境下，是否继续下载");
                        ((Button) window.findViewById(R.id.button_ok)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDownload(url, title, name);
                                dialog.cancel();
                            }

                        });
                    } else {
                        startDownload(url, title, name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 判断指定包名的应用是否已安装
     * @param name
     */
    @JavascriptInterface
    public boolean  isPackageName(String name){
        // Scans every installed package without stopping early, and returns true if any package
        // name equals name.
        List<PackageInfo> packages = AppUtils.getInstalledPackages(activity);
        boolean installed = false;
        for(int i=0; i<packages.size();i++){
            if(packages.get(i).applicationInfo.packageName.equals(name)){
                installed = true;
            }
        }
        return installed;
    }

    /**
     * 检测下载进度是否完成
     */
    private void checkDownloadProgress() {
        // Called from the receiver and the observer, possibly many times per download, on
        // whichever thread delivers them.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(defaultPrefs.getLong(DOWNLOAD_ID_KEY, 0));
        Cursor c = downloadManager.query(query);
        // An empty cursor, for example after the stored id was cleared, ends the check without
        // reporting progress.
        if (!c.moveToFirst()) {
            c.close();
            return;
        }
        /**
         * 指定下载状态 int STATUS_FAILED 常量值： 16 int STATUS_PAUSED 常量值： 4 int
         * STATUS_PENDING 常量值： 1 int STATUS_RUNNING 常量值： 2 int STATUS_SUCCESSFUL
         * 常量值： 8 已下载字节
         */

        int status = c
                .getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int downloaded = c
                .getInt(c
                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        int total = c.getInt(c
                .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        c.close();
        // Progress is reported before the status switch, so the page also gets the final value on
        // success or failure. For example, 300 of 1000 bytes gives 0.3.
        checkDownStep(ratio(downloaded, total, 3));

        switch (status) {
            case DownloadManager.STATUS_PAUSED:

                break;
            case DownloadManager.STATUS_PENDING:
                break;
            case DownloadManager.STATUS_RUNNING:
                break;
            case DownloadManager.STATUS_SUCCESSFUL: {
                        String name = defaultPrefs.getString("name", "");
                        if (!"".equals(name)) {
                            // The file now exists, so downloadApp leads to startDownload's install
                            // branch with an empty title, after the off-wifi prompt if that
                            // applies. The name is read first because the clear below removes it.
                            downloadApp("", "", name);
                            // 清除Shared
                            defaultPrefs.edit().clear().commit();
                        }
                        unregisterListeners();
                    }
                    break;

                case DownloadManager.STATUS_FAILED: {
                    unregisterListeners();
                    // The failed entry is removed from DownloadManager, and every key in the
                    // default preferences file is wiped.
                    downloadManager.remove(defaultPrefs.getLong(DOWNLOAD_ID_KEY, 0));
                    defaultPrefs.edit().clear().commit();
                    break;
                }
            }

    }

    /**
     * 反注册事件
     */
    private void unregisterListeners() {
        // The receiver field is never null, and unregistering a receiver that is not registered
        // throws. The empty catch lets this run before the first registration.
        try {
            if (null != downloadObserver) {
                activity.getContentResolver().unregisterContentObserver(
                        downloadObserver);
            }
            if (null != downloadReceiver) {
                activity.unregisterReceiver(downloadReceiver);
            }
        } catch (Exception e) {
        }
    }
    /**
     * 判断是否存在，不存在则进入下一步，否则进入安装界面
     *
     * @param url
     *            下载地址
     * @param title
     *            标题内容
     * @param name
     *            文件名称
     */
    private void startDownload(String url, String title, String name) {

        // 判断文件是否存在
        if (!FileUtil.fileExists(apkDir + name + ".apk")) {

            // Only this branch sets downloadManager and registers the listeners. Earlier listeners
            // are removed before the new ones are registered, so one receiver and one observer
            // stay active and follow the newest stored id.
            downloadManager = (DownloadManager) activity
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            File downloadDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            downloadDir.mkdir();
            // 设置 Uri 和保存的文件名称
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDestinationInExternalPublicDir("zylock/app", name
                    + ".apk");
            request.setTitle(title);
            request.setDescription("正在玩命下载");
            request.setShowRunningNotification(true);
            request.setVisibleInDownloadsUi(true);
            // 进入队列，开始下载
            long id = downloadManager.enqueue(request);
            // 反注册上一次下载的监听
            unregisterListeners();
            // 注册下载完成广播接收器
            activity.registerReceiver(downloadReceiver, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // 注册下载监听器
            downloadObserver = new BridgeDownloadObserver(null);
            // With a null handler, onChange runs directly on the notifying thread instead of being
            // posted to a looper.
            activity.getContentResolver().registerContentObserver(
                    DOWNLOADS_URI, true, downloadObserver);
            // The id and name are stored after enqueueing so later callbacks can query the row and
            // find the file.
            defaultPrefs.edit().putLong(DOWNLOAD_ID_KEY, id).commit();
            // 保存apk名字
            defaultPrefs.edit().putString("name", name).commit();
        } else {
            // This branch is also reached after a finished download, where title is empty.
            Toast.makeText(activity, "经安全检测《" + title + "》为官方版本，请放心使用", Toast.LENGTH_LONG)
                    .show();
            // 直接安装apk
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file:///"
                            + Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + "/zylock/app/"
                            + name + ".apk"),
                    "application/vnd.android.package-archive");
            activity.startActivity(intent);

        }
    }
    /**
     * 下载apk监听类 下载时长进尺时用于触发进度
     *
     */
    class BridgeDownloadObserver extends ContentObserver {

        public BridgeDownloadObserver(Handler handler) {
            super(handler);
        }

        /**
         * Invoked for any change under DOWNLOADS_URI, including rows of other downloads, because
         * descendants are observed.
         */
        public void onChange(boolean selfChange) {
            checkDownloadProgress();
        }
    }
}
