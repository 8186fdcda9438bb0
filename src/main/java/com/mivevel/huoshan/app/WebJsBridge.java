/*
 * Exposes native actions to page script in a WebView: pages call the @JavascriptInterface methods,
 * and most of them post a Runnable or send a Message to the supplied Handler, so activity starts,
 * toasts, SDK calls and WebView calls run on that handler's thread instead of the background
 * thread WebView uses for JavaScript calls. The Activity, WebView and Handler given to the
 * constructor are shared by every method. An "AdInfo" preferences file records the ad a page
 * picked before a download screen opens. Share requests become Messages with distinct what codes
 * for the handler to dispatch, while queries such as IMEI, installed apps, SIM state and version
 * answer synchronously. UserSession supplies the user id some offer-wall SDKs need, so it should
 * be set before those init methods run.
 */
package com.mivevel.huoshan.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.dow.android.DOW;

import com.bb.dd.BeiduoPlatform;
import com.dc.wall.DianCai;
import com.dlnetwork.DevInit;
import com.fingermobi.vj.activity.QdiActivity;
import com.fingermobi.vj.listener.IVJAPI;
import com.fingermobi.vj.listener.IVJAppidStatus;
import com.qm.pw.Conn;
import com.mivevel.huoshan.diyview.NotificationHelper;
import com.mivevel.huoshan.diyview.ToastUtils;
import com.mivevel.huoshan.download.DownApkActivity;
import com.mivevel.huoshan.lock.LockLeftDownActivity;
import com.mivevel.huoshan.login.MainLoginActivity;
import com.mivevel.huoshan.lock2.AppState;
import com.mivevel.huoshan.photo.PhotoCropActivity;
import com.mivevel.huoshan.photo.a.CropParams;
import com.mivevel.huoshan.util.FileUtil;
import com.zy.phone.SDKInit;

import diff.strazzere.anti.emulator.FindEmulator;

import fsa.wes.ddt.c.d_2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class WebJsBridge {

	private Activity activity;
	private WebView webView;
	/**
	 * Private "AdInfo" preferences that goDownIntent fills with the chosen ad's id, time, package
	 * name, price and title.
	 */
	private SharedPreferences adInfoPrefs=null;
	
	/**
	 * Every deferred action goes through this handler: its looper decides which thread runs the
	 * posted Runnables, and its handleMessage receives the share Messages.
	 */
	private Handler handler;
	
	public WebJsBridge(Activity activity, WebView webView, Handler handler) {
		this.activity = activity;
		this.webView = webView;
		this.handler = handler;
		// Opened once here so the posted Runnables in goDownIntent can write to it later without
		// looking it up again.
		adInfoPrefs = activity.getSharedPreferences("AdInfo", Context.MODE_PRIVATE);
	}

	@JavascriptInterface
	public void goBack() {
		// WebView expects to be called on its own thread, so back navigation is posted rather than
		// run on the JavaScript callback thread.
		handler.post(new Runnable() { 
			@Override
			public void run() {
				WebJsBridge.this.webView.goBack();
			}
		});

	}

	@JavascriptInterface
	public String  getImei() {
		// Returns an empty string, not null, when READ_PHONE_STATE is not granted; getDeviceId
		// itself can still return null when no id is available.
		String deviceId = "";
		TelephonyManager tm = (TelephonyManager) this.activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		
	
		// From API 23 the permission is granted at runtime and is checked first; below that it is
		// granted at install and getDeviceId is called directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { 
			String[] reqPermissions = {  
	                android.Manifest.permission.READ_PHONE_STATE};
			int permissionCheck = ActivityCompat.checkSelfPermission(this.activity,  
	                reqPermissions[0]); 
			if(permissionCheck == PackageManager.PERMISSION_GRANTED){
				deviceId = tm.getDeviceId();
			}
		}else{  
			deviceId = tm.getDeviceId();
		}   
		return deviceId;
	}
	
	@JavascriptInterface
	public void goIntent(final String url) {
		handler.post(new Runnable() { 
			@Override
			public void run() {
				System.out.println("----:"+url);
				// Opens url in a fresh WebActivity under the lower-case "url" key, unlike goTask
				// and goDownIntent, which pass "URL" to LockLeftDownActivity.
				Intent intent = new Intent(WebJsBridge.this.activity,
						WebActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("type", "1");
				WebJsBridge.this.activity.startActivity(intent);
			}
		});
		// System.gc is only a request the runtime may ignore, and it runs before the posted
		// Runnable, not after it.
		System.gc();
	}
	
	@JavascriptInterface
	public boolean isWeixinAvilible() {
		final PackageManager packageManager = activity.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		// Walks every installed package looking for an exact name match, and a null list gives
		// false; the three isXAvilible methods differ only in the package name.
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}
	
	@JavascriptInterface
	public boolean isWeiboAvilible() {
		final PackageManager packageManager = activity.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.sina.weibo")) {
					return true;
				}
			}
		}
		return false;
	}
	
	@JavascriptInterface
	public boolean isQQAvilible() {
		final PackageManager packageManager = activity.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}
	
	@JavascriptInterface
	public void openWeixin() {
		if (isWeixinAvilible()) {
			// Nothing happens when the app is absent, and the page gets no signal; because
			// FLAG_ACTIVITY_NEW_TASK is set, Android delivers a cancelled result for request code
			// 0 right away instead of when the user returns.
			Intent intent = new Intent();
			ComponentName cmp = new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.LauncherUI");
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			activity.startActivityForResult(intent, 0);
		}
	}
	
	@JavascriptInterface
	public void openWeibo() {
		if (isWeiboAvilible()) {
			Intent intent = new Intent();
			// Targets Weibo's EditActivity rather than a launcher screen, although the launcher
			// action and category are still set.
			ComponentName cmp = new ComponentName("com.sina.weibo",
					"com.sina.weibo.EditActivity");
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			activity.startActivityForResult(intent, 0);
		}
	}
	
	@JavascriptInterface
	public void openQQ() {
		if (isQQAvilible()) {
			Intent intent = new Intent();
			ComponentName cmp= new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.HomeActivity");
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			activity.startActivityForResult(intent, 0);
		}
	}

	public boolean checkApkExist(String pkg) {
		// Asks for one package directly instead of scanning the whole list; NameNotFoundException
		// means not installed, and GET_UNINSTALLED_PACKAGES also matches apps removed with their
		// data kept.
		try {
			this.activity.getPackageManager().getApplicationInfo(pkg,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@JavascriptInterface
	public void login() {
		// Unlike most actions here, this starts the activity straight from the JavaScript callback
		// instead of through the handler.
		Intent intent = new Intent(this.activity, MainLoginActivity.class);
		this.activity.startActivity(intent);
	}

	@JavascriptInterface
	public void sdkInit() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Each SDK entry point is wrapped so an Exception is printed instead of escaping
				// into the handler's looper, where it would end that thread.
				try{
					SDKInit.initAdList(WebJsBridge.this.activity);
				}catch(Exception  e){
					e.printStackTrace();
				}
			}
		});
		
	}
	
	@JavascriptInterface
	public void qmSdkInit(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try{
					Conn.getInstance(WebJsBridge.this.activity).launch();  
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	@JavascriptInterface
	public void lmSdkInit(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try{
					// Without a user id the SDK is never initialised and the call does nothing;
					// the id is passed as the game id.
					if(UserSession.getInstance().getUserId()!=null){
						IVJAPI ivjapi = new IVJAPI();
						ivjapi.setAppid("YOUR_IVJ_APP_ID");   
				        ivjapi.setGameid(UserSession.getInstance().getUserId());
				        ivjapi.init(WebJsBridge.this.activity, new IVJAppidStatus() {
							@Override
							public void appidStatus(int statusCode) {
								 // Status 1 opens QdiActivity; every other status is ignored.
								 switch (statusCode) {
								case 1:
									WebJsBridge.this.activity.startActivity(new Intent(WebJsBridge.this.activity, QdiActivity.class));
									break;
								default:
									break;
								}
							}
						});
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	@JavascriptInterface
	public void youmiSdkInit(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				try{
					d_2.a(WebJsBridge.this.activity).f();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	@JavascriptInterface
	public void dianjoyInit(){

		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try{
					// showOffers runs on a new plain thread started from the handler, so the
					// surrounding try only covers starting the thread; an exception inside
					// showOffers is not caught here.
					new Thread(){
						public void run() {
							DevInit.showOffers(WebJsBridge.this.activity);
						}
					}.start();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	@JavascriptInterface
	public void dianCaiInit(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try{
					// The user id is set only when known, and the offer wall is shown either way.
					if(UserSession.getInstance().getUserId()!=null){
						DianCai.setUserId(UserSession.getInstance().getUserId());
					}
					DianCai.showOfferWall();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});  
	}
	
	@JavascriptInterface
	public void jySdkInit(){

		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try{
					// This method and drSdkInit only show a long toast saying tasks are
					// temporarily unavailable; no SDK is touched.
					ToastUtils.showToast(WebJsBridge.this.activity, "暂时无法做任务", Toast.LENGTH_LONG);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	@JavascriptInterface
	public void dowSdkInit(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try{
					DOW.getInstance(WebJsBridge.this.activity).show(WebJsBridge.this.activity);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
	}
	
	@JavascriptInterface
	public void drSdkInit(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try{
				 ToastUtils.showToast(WebJsBridge.this.activity, "暂时无法做任务", Toast.LENGTH_LONG);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	@JavascriptInterface
	public void dtnSdkInit(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try{
					// Depends on AppState already holding a connection object; a null from
					// getAppConnect ends in the catch block.
					AppState.getInstance().getAppConnect().ShowAdsOffers();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	@JavascriptInterface
	public void bdSdkInit(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try{
					BeiduoPlatform.showOfferWall(WebJsBridge.this.activity);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	@JavascriptInterface
	public void goTask(final String url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Sends the same "URL" and type "1" extras as goDownIntent but records no ad
				// details.
				Intent intent = new Intent(WebJsBridge.this.activity,
						LockLeftDownActivity.class);
				intent.putExtra("URL", url);
				intent.putExtra("type", "1");
				WebJsBridge.this.activity.startActivity(intent);
			}
		});
	}

	@JavascriptInterface
	public void goFinish() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				WebJsBridge.this.activity.finish();
				// The script call is queued after finish; finish only schedules the activity's
				// destruction, so the page can still receive setRefresh.
				WebJsBridge.this.webView.loadUrl("javascript:setRefresh()");
			}
		});

	}

	@JavascriptInterface
	public void ajaxShare(final String data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Wraps data in single quotes as the argument of the page's ajaxShare, so
					// "abc" becomes javascript:ajaxShare('abc'); any failure is swallowed.
					WebJsBridge.this.webView.loadUrl("javascript:ajaxShare('" + data + "')");
				} catch (Exception e) {
				}
			}
		});
	}

	@JavascriptInterface
	public void goWeixin(String obj) {
		// Share requests put the page's payload in msg.obj and use sendMessage instead of post, so
		// the handler's handleMessage chooses the action from msg.what: 262 here, 265 for
		// goWeixin_circle, 263 for goQQ, 274 for goQZONE, 264 for goXinlang and 272 for goAll.
		Message msg = new Message();
		msg.obj = obj;
		msg.what = 262;
		handler.sendMessage(msg);
	}

	@JavascriptInterface
	public void goWeixin_circle(String obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = 265;
		handler.sendMessage(msg);
	}

	@JavascriptInterface
	public void goQQ(String obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = 263;
		handler.sendMessage(msg);
	}

	@JavascriptInterface
	public void goQZONE(String obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = 274;
		handler.sendMessage(msg);
	}

	@JavascriptInterface
	public void goXinlang(String obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = 264;
		handler.sendMessage(msg);
	}

	@JavascriptInterface
	public void goAll(String obj) {
		Message msg = new Message();
		msg.obj = obj;
		msg.what = 272;
		handler.sendMessage(msg);
	}

	@SuppressLint("NewApi")
	@JavascriptInterface
	public void copyText(final String text) {
		handler.post(new Runnable() {
									@Override
									public void run() {
										// The toast appears before the clipboard write, so it
										// shows even if setPrimaryClip fails; "simple text" is
										// only the clip's label.
										Toast.makeText(WebJsBridge.this.activity, "已复制", Toast.LENGTH_LONG).show();
										ClipboardManager cmb = (ClipboardManager)WebJsBridge.this.activity.getSystemService(Context.CLIPBOARD_SERVICE); 
									    ClipData clipData = ClipData.newPlainText("simple text", text);    
									    cmb.setPrimaryClip(clipData);
									}
								});
		
	}

	@JavascriptInterface
	public void goDownIntent(final String text) {

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					SharedPreferences.Editor editor = adInfoPrefs.edit();
					// All six keys are read before anything is stored, and getString throws
					// JSONException if any of Url, AdsId, PackName, Time, Price or Title is
					// missing, so on bad input nothing is saved and no activity starts.
					JSONObject json = new JSONObject(text);
					String url = json.getString("Url"); 
					String adsId = json.getString("AdsId");
					String packName = json.getString("PackName");
					String time = json.getString("Time");
					String price = json.getString("Price");
					String title = json.getString("Title");
					editor.putString("AdsId", adsId);
					editor.putString("AdTime", time);
					editor.putString("PackName", packName);
					editor.putString("Price", price);
					editor.putString("Title", title);
					// commit writes synchronously, so the values are stored before the activity
					// launches; Url is not stored, only passed as the "URL" extra.
					editor.commit();
					
					Intent intent = new Intent(WebJsBridge.this.activity, LockLeftDownActivity.class);
					intent.putExtra("URL", url);
					intent.putExtra("type", "1");
					WebJsBridge.this.activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@JavascriptInterface
	public void onRefresh() {

		handler.post(new Runnable() {
			@Override
			public void run() {
				WebJsBridge.this.webView.loadUrl("javascript:setRefresh()");
			}
		});
	}

	@JavascriptInterface
	public void onHint(final String text) {
		handler.post(new Runnable() { 
			@Override
			public void run() {
			 ToastUtils.showToast(WebJsBridge.this.activity, text, Toast.LENGTH_LONG);
			}
		});
	}

	@JavascriptInterface
	public String getCurrentVersion() {
		// Hard-coded rather than read from the package info, so it does not follow the manifest's
		// versionName.
		return "2.0.0";
	}

	@JavascriptInterface
	public String isEmulatorCheck() {
		return FindEmulator.a(this.activity);
	}
	
	@JavascriptInterface
	public boolean isCanUseSim() {
		boolean is = false;
		try {
			TelephonyManager mgr = (TelephonyManager) this.activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Only SIM_STATE_READY counts; absent, locked or unknown states and any exception all
			// give false.
			int simState = mgr.getSimState();
			if (TelephonyManager.SIM_STATE_READY == simState) {
				is = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}
	
	@JavascriptInterface
	public void onQuit() {
		try {
			// Blocks the JavaScript callback thread for 1.5 seconds, then kills the whole process
			// without activity lifecycle callbacks; an interrupt skips the kill.
			Thread.sleep(1500);
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public void onVersion(String text) {
		try {
			JSONObject json = new JSONObject(text);
			String url = json.getString("Url");
			// Runs on the JavaScript callback thread: removes any earlier zylock.apk under the
			// external storage zylock/app folder and turns sharing off in AppState before opening
			// DownApkActivity with Url.
			String apkPath = Environment.getExternalStorageDirectory() + "/zylock/app/";
			if (FileUtil.fileExists(apkPath + "zylock.apk")) {
				FileUtil.deleteFile(apkPath + "zylock.apk");
			}
			AppState.getInstance().setShareEnabled(false);
			Intent intent = new Intent(this.activity, DownApkActivity.class);
			intent.putExtra("URL", url);
			this.activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void goBrowse(final String data) {
		handler.post(new Runnable() { 
			@Override
			public void run() {
				Intent intent = new Intent(WebJsBridge.this.activity, BrowseActivity.class);
				// The raw string is passed along unparsed as the "data" extra.
				intent.putExtra("data", data);
				WebJsBridge.this.activity.startActivity(intent);
			}
		});
	}

	@JavascriptInterface
	public void showNotification(final String value){
		handler.post(new Runnable() { 
			@Override
			public void run() {
				try {
				// Expects tickerText, contentTitle and contentText; bad JSON or a missing key is
				// printed and no notification is shown.
				JSONObject json = new JSONObject(value);
				String tickerText = json.getString("tickerText");
				String contentTitle = json.getString("contentTitle");
				String contentText = json.getString("contentText");
				NotificationHelper.showNotification(WebJsBridge.this.activity, null, 4, tickerText, contentTitle, contentText);
			  } catch (JSONException e) {
				e.printStackTrace();
			}
			}
		});
		
	}
	
	@JavascriptInterface
	public void openBrowser(final String url){
		handler.post(new Runnable() { 
			@Override
			public void run() {
				Intent intent = new Intent();
	    	    intent.setAction("android.intent.action.VIEW");    
	    	    Uri contentUrl = Uri.parse(url);   
	    	    intent.setData(contentUrl);  
	    	    // resolveActivity returns null when no installed app handles the VIEW intent, for
	    	    // example on a device without a browser; the URL then opens in BrowseActivity as
	    	    // the intent's data.
	    	    ComponentName cn = intent.resolveActivity(WebJsBridge.this.activity.getPackageManager()); 
	    	    if(cn!=null){
	    	    	WebJsBridge.this.activity.startActivity(intent);
	    	    }else{
	    	    	Intent browseIntent = new Intent(WebJsBridge.this.activity, BrowseActivity.class);
	    	    	browseIntent.setAction("android.intent.action.VIEW");    
	    	    	browseIntent.setData(contentUrl);
	    	    	WebJsBridge.this.activity.startActivity(browseIntent);
	    	    }
			}
		});
	}
	
	@JavascriptInterface
	public void exitApp(){
		handler.post(new Runnable() { 
			@Override
			public void run() {
				System.gc();
				// Shutdown is left to SysApplication; unlike onQuit, nothing here sleeps or kills
				// the process.
				SysApplication.getInstance().exitApp(); 
			}
		});
	}
	
	@JavascriptInterface
	public void choosePic(){
		handler.post(new Runnable() { 
			@Override
			public void run() {
				Intent intent = new Intent(WebJsBridge.this.activity, PhotoCropActivity.class);
				CropParams cropParams = new CropParams(false);
		        intent.putExtra(PhotoCropActivity.KEY_PHOTO_PARAM, cropParams);
		        // Request code 1000 lets the host activity's onActivityResult tell the photo
		        // result apart from other results; the CropParams go under
		        // PhotoCropActivity.KEY_PHOTO_PARAM.
		        WebJsBridge.this.activity.startActivityForResult(intent, 1000);
			}
		});

	}
}
