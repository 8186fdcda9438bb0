/*
 * Shows an update screen for one APK whose address arrives in the "URL" intent extra. It either
 * downloads the APK through the system DownloadManager or, when the file is already under
 * zylock/app on external storage, opens the package installer for it. A click calls startDownload,
 * which enqueues the request, stores its id and name in the default preferences, and registers a
 * completion receiver and a content observer. Both of those call checkDownloadStatus, which
 * queries the row, pushes a percentage through progressHandler and, on success, calls
 * startDownload again to install. AppState's share flag marks a download in flight, so repeated
 * clicks do nothing.
 */
package com.mivevel.huoshan.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mivevel.huoshan.R;
import com.mivevel.huoshan.app.SysApplication;
import com.mivevel.huoshan.util.FileUtil;
import com.mivevel.huoshan.lock2.AppState;

import java.io.File;
import java.math.BigDecimal;

/**
 * 版本更新
 */
public class DownApkActivity extends Activity implements View.OnClickListener {

	private TextView textTitle;
	private TextView textPackageName;
	private ProgressBar updataProgress;
	private Button butUpdata;
	private TextView textProgress;
	private SharedPreferences sp;
	private String url;
	private String apkName;
	/**
	 * Key of the enqueued download id in the default preferences; checkDownloadStatus reads it
	 * back with 0 as the fallback.
	 */
	private static final String DOWNLOAD_ID_KEY = "downloadId";
	/**
	 * Observed with descendants included, so a change to any download row under this URI triggers
	 * checkDownloadStatus, not only changes to this download.
	 */
	private static final Uri DOWNLOADS_URI = Uri
			.parse("content://downloads/my_downloads");
	private DownloadManager downloadManager;
	private ApkDownloadObserver downloadObserver;
	/**
	 * Must match the "zylock/app" subfolder passed to setDestinationInExternalPublicDir, so the
	 * existence checks look where DownloadManager writes the file.
	 */
	private String sdcardPath = Environment.getExternalStorageDirectory()
			+ "/zylock/app/";
	/**
	 * Runs on the main thread, so the views can be touched here. arg1 is a whole percent, so 25
	 * shows "25%". At 100 the share flag is cleared, so the next click can go straight to install.
	 */
	public	Handler progressHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					updataProgress.setProgress(msg.arg1);
					textProgress.setText(msg.arg1 + "%");
					if(msg.arg1 == 100){
						AppState.getInstance().setShareEnabled(false);
						butUpdata.setText("立即更新(已下载)");
					}
				}
			};
		};
		
	/**
	 * Fires on every DownloadManager completion broadcast, including failed downloads;
	 * checkDownloadStatus tells them apart by reading the status.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			checkDownloadStatus();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_down_apk);
		initView();

		SysApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setText(getResources().getString(R.string.updata_apk));
		textPackageName = (TextView) findViewById(R.id.text_down_packagename);
		updataProgress = (ProgressBar) findViewById(R.id.progress_down_updata);
		butUpdata = (Button) findViewById(R.id.button_down_updata);
		textProgress = (TextView) findViewById(R.id.text_down_progress);
		butUpdata.setOnClickListener(this);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		url = getIntent().getStringExtra("URL");
		// Takes the text between the last slash and the last dot, so ".../files/app.apk" gives
		// "app". The URL must have a dot after its last slash, or substring throws.
		apkName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
		textPackageName
				.setText("哇！什么？新版本赚钱是之前的两倍？我马上更新，等等我~~~");
		if (FileUtil.fileExists(sdcardPath + apkName + ".apk")) {
			butUpdata.setText("立即更新(已下载)");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_down_updata:
			// The share flag works as a busy guard. It is set here before starting and cleared on
			// 100 percent, after launching the installer, on failure, on any exception and in
			// onDestroy.
			if(!AppState.getInstance().isShareEnabled()){
				updataProgress.setVisibility(View.VISIBLE);
				AppState.getInstance().setShareEnabled(true);
				startDownload(url, getResources().getString(R.string.app_name), apkName);
			}
			break;
		}
	}

		/**
		 * Both the click and the success path come through here. With an empty url only the
		 * install branch can work, and that holds after a completed download because the file then
		 * exists.
		 */
		public void startDownload(String url, String title, String name) {
			Log.i("log", url + ">>>" + title + ">>>" + name);
			try {
				// 判断文件是否存在
					if (!FileUtil.fileExists(sdcardPath + name + ".apk")) {
						downloadManager = (DownloadManager) this
								.getSystemService(DOWNLOAD_SERVICE);
						File downloadDir = Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
						downloadDir.mkdir();
						Uri uri = Uri.parse(url);
						DownloadManager.Request request = new DownloadManager.Request(
								uri);
						request.setDestinationInExternalPublicDir("zylock/app", name
								+ ".apk");
						request.setTitle(title);
						request.setDescription("正在玩命下载");
						request.setShowRunningNotification(true);
						request.setVisibleInDownloadsUi(true);
						// 进入队列，开始下载
						long id = downloadManager.enqueue(request);
						// 注册下载完成广播接收器
						registerReceiver(downloadReceiver, new IntentFilter(
								DownloadManager.ACTION_DOWNLOAD_COMPLETE));
						// 注册下载监听器
						downloadObserver = new ApkDownloadObserver(progressHandler);
						// The observer delivers its callbacks on progressHandler's thread, so
						// progress checks run on the main thread.
						getContentResolver().registerContentObserver(DOWNLOADS_URI,
								true, downloadObserver);
						// The id and name are saved because checkDownloadStatus runs later from
						// callbacks and needs them to find the row and the file.
						sp.edit().putLong(DOWNLOAD_ID_KEY, id).commit();
						// 保存apk名字
						sp.edit().putString("name", name).commit();
					} else {
						// The file already exists, so the installer is opened on its path in a new
						// task; clearing the flag afterwards lets the button work again.
						updataProgress.setVisibility(View.GONE);
						// 直接安装apk
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(
								Uri.parse("file:///"
										+ Environment
												.getExternalStorageDirectory()
												.getAbsolutePath() + "/zylock/app/"
										+ name + ".apk"),
								"application/vnd.android.package-archive");
						startActivity(intent);
						AppState.getInstance().setShareEnabled(false);
					}
			} catch (Exception e) {
				e.printStackTrace();
				AppState.getInstance().setShareEnabled(false);
			}
		}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void leftClick(View view) {
		this.finish();
	}

	/**
	 * 检测下载进度是否完成
	 */
	private void checkDownloadStatus() {
		// Called from both the receiver and the observer, possibly many times per download. It
		// relies on downloadManager, which only startDownload assigns.
		DownloadManager.Query query = new DownloadManager.Query();
		// 通过ID向下载管理查询下载情况，返回一个cursor
		query.setFilterById(sp.getLong(DOWNLOAD_ID_KEY, 0));
		Cursor c = downloadManager.query(query);
		// An empty cursor, for example after the stored id was cleared, ends the check without
		// sending progress.
		if (!c.moveToFirst()) {
			c.close();
			return;
		}
		// 列状态
		int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
		long downloaded = c
				.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		long total = c
				.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		c.close();
		switch (status) {
		case DownloadManager.STATUS_PAUSED:
			break;
		case DownloadManager.STATUS_PENDING:
			break;
		case DownloadManager.STATUS_RUNNING:
			break;
		case DownloadManager.STATUS_SUCCESSFUL:
			// The stored name is present only until the clear below runs. After that, later
			// callbacks for the same download find no name and do not open the installer again.
			String name = sp.getString("name", "");
			if (!"".equals(name)) {
				startDownload("", "", name);
				// 清除Shared
				sp.edit().clear().commit();
			}
			unregisterListeners();
			break;

		// On failure the entry is removed from DownloadManager and the whole default preferences
		// file is cleared, not only the id and name.
		case DownloadManager.STATUS_FAILED:
			unregisterListeners();
			AppState.getInstance().setShareEnabled(false);
			downloadManager.remove(sp.getLong(DOWNLOAD_ID_KEY, 0));
			sp.edit().clear().commit();
			break;
		default:
			break;
		}
		// Progress is sent after every status, including success and failure. For example, 512 of
		// 2048 bytes gives 0.25, which becomes 25.
		sendProgress(ratio(downloaded, total, 2));
	}

	/**
	 * 计算两数之比，按指定小数位四舍五入
	 */
	private double ratio(double dividend, double divisor, int scale) {
		// Going through Double.toString keeps the decimal as printed, and ROUND_HALF_UP rounds at
		// the given scale, so 1 of 3 at scale 2 gives 0.33.
		BigDecimal bigDecimal = new BigDecimal(Double.toString(dividend));
		BigDecimal quotient = bigDecimal.divide(new BigDecimal(
				Double.toString(divisor)), scale, BigDecimal.ROUND_HALF_UP);
		return quotient.doubleValue();
	}

	/**
	 * 传递下载进度
	 * 
	 * @param percent
	 */
	public void sendProgress(double percent) {
		Message msg = progressHandler.obtainMessage();
		msg.what = 0;
		// The cast truncates toward zero after scaling, so 0.337 gives 33.
		msg.arg1 = (int) (percent * 100);
		progressHandler.sendMessage(msg);
	}

	/**
	 * 反注册事件
	 */
	private void unregisterListeners() {
		// Unregistering a receiver that was never registered throws, and the empty catch swallows
		// that. This lets onDestroy call it even when no download started.
		try {

			if (null != downloadObserver) {
				getContentResolver().unregisterContentObserver(downloadObserver);
			}
			if (null != downloadReceiver) {
				unregisterReceiver(downloadReceiver);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 下载apk监听类 下载时长进尺时用于触发进度
	 * 
	 */
	class ApkDownloadObserver extends ContentObserver {

		public ApkDownloadObserver(Handler handler) {
			super(handler);
		}

		/**
		 * Invoked on progressHandler's thread for any change under DOWNLOADS_URI.
		 */
		public void onChange(boolean selfChange) {
			checkDownloadStatus();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the callbacks and frees the busy flag when the screen goes away; DownloadManager
		// keeps the download itself running.
		unregisterListeners();
		AppState.getInstance().setShareEnabled(false);
	}
}
