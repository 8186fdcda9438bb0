/*
 * Shows a full-screen lock page above the keyguard that pages through ad images taken from a
 * cached JSON response, with a ticking clock and the date. loadAdData fills parallel per-ad lists
 * on the main thread, and a worker thread then loads one bitmap per ad. The handler gets the
 * result back onto the main thread, builds the pages and selects page 0. Selecting a page copies
 * that ad's fields into the "AdInfo" preferences, which openAd and the reward methods later read,
 * so a page must be shown before an ad can be opened. Server reports run on worker threads, and
 * rewards are announced through notifications.
 */
package com.mivevel.huoshan.lock2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.mivevel.huoshan.R;
import com.mivevel.huoshan.callback.HttpRequester;
import com.mivevel.huoshan.app.MainLockActivity;
import com.mivevel.huoshan.display.ScreenUtil;
import com.mivevel.huoshan.diyview.LockSlideView;
import com.mivevel.huoshan.diyview.ScrollLayout;
import com.mivevel.huoshan.diyview.ToastUtils;
import com.mivevel.huoshan.lock.LockBrowseActivity;
import com.mivevel.huoshan.lock.LockLeftDownActivity;
import com.mivevel.huoshan.lock.LockLeftShareActivity;
import com.mivevel.huoshan.http.HttpPostClient;
import com.mivevel.huoshan.http.JsonUtils;
import com.mivevel.huoshan.date.DateUtil;
import com.mivevel.huoshan.util.DeviceInfo;
import com.solsatia.util.Md5Util;
import com.mivevel.huoshan.util.RemoteImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockScreenActivity extends Activity {
	
	/**
	 * Codes for the handler's switch; the handler is handed to the slide view in initViews.
	 */
	public static final int MSG_UNLOCK = 1;
	public static final int MSG_OPEN_AD = 2;
	public static final int MSG_UPDATE_TIME = 3;
	
	private RelativeLayout rootLayout;
	private SharedPreferences userPrefs = null;
	private SharedPreferences adPrefs = null;
	/**
	 * Set from the full AdsList length, so it also counts an ad that loadAdData skips.
	 */
	private int adCount = 1;
	private SharedPreferences lockPrefs;
	private TextView timeText;
	private TextView weekText;
	private TextView dateText;
	private SharedPreferences adCachePrefs;
	private SharedPreferences jsonInfoPrefs;	
	private DeviceInfo deviceInfo;
	private String token;
	private String deviceSign;		
	private HttpRequester requester =  new HttpPostClient();					
	private String responseJson;
	private String extraJson;
	private boolean enabled = true;	
	/**
	 * adIds and the lists below are filled in the same loop in loadAdData, so index i names the
	 * same ad in every list; bitmaps follows the same index.
	 */
	private List<String> adIds = new ArrayList();
	private List<String> adTypes = new ArrayList();
	private List<String> picUrls = new ArrayList();	
	private List<String> adUrls = new ArrayList();	
	private List<String> adPrices = new ArrayList();
	private List<String> adExtras = new ArrayList();	
	private List<String> adTimes = new ArrayList();
	private List<String> packNames = new ArrayList();
	private List<String> adTitles = new ArrayList();
	private List<String> lockPicNums = new ArrayList();		
	/**
	 * Prices and rewards are read from the response as strings and stay "" until loadAdData finds
	 * a non-empty AdsList.
	 */
	private String rightSwipeReward = "";
	private String upDownPrice = "";
	private String mainSharePrice = "";
	private String wxSharePrice = "";
	private String webAdsPrice = "";
	private NotificationManager notificationManager;
	private Notification notification;	
	private Timer clockTimer;
	private TimerTask clockTask;
	private String shareJson;
	private String shareList;
	private LockSlideView swipeView;
	private List<Bitmap> bitmaps = new ArrayList();
	private TextView bgTextView;
	private ScrollLayout pagerView;
	private List<ImageView> imageViews = new ArrayList();
	private TextView arrowsUpText;
	private TextView arrowsDownText;
	private LinearLayout arrowsDownLayout;
	private LinearLayout arrowsUpLayout;
	/**
	 * Created on the main thread with the activity, so every case runs there and may touch views;
	 * worker threads only post to it.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UNLOCK:
				System.out.println("右划解锁！！！！！！！！！");
				finish();
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(homeIntent);
				break;
			case MSG_OPEN_AD:
				openAd();
				break;
			case MSG_UPDATE_TIME:
				timeText.setText(msg.obj.toString());
				break;
			// 257 is posted when the ad request fails, 258 when it succeeds, and 259 each time
			// loadImages has bitmaps ready.
			case 257:
				ToastUtils.showToast(LockScreenActivity.this, getResources().getString(R.string.not_net), Toast.LENGTH_LONG);
				break;
			case 258:
				loadAdData();
				break;
			case 259:
				// Page 0 is selected before the pages are rebuilt, so AdInfo holds the first ad
				// even before any scroll.
				showPage(0);
				initPages();
				break;
			default:	
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Lets this window be drawn on top of the keyguard.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.activity_lock_partly);
		initViews();
	}
	
	@SuppressLint("NewApi")
	private void initViews()
	{
		rootLayout = (RelativeLayout)findViewById(R.id.root);
		bgTextView = (TextView)findViewById(R.id.renew_bg_selector);
		timeText = (TextView)findViewById(R.id.lock_time);
		weekText = (TextView)findViewById(R.id.lock_week);
		dateText = (TextView)findViewById(R.id.lock_date);
		arrowsDownText = (TextView)findViewById(R.id.text_updata_arrows_down);
		arrowsUpText = (TextView)findViewById(R.id.text_updata_arrows_up);
		arrowsDownLayout = (LinearLayout) findViewById(R.id.updata_arrows_down);
	    // Top padding is one eighteenth of the screen height; for example, 1920 px gives 106 px.
	    arrowsDownLayout.setPadding(0, (ScreenUtil.getScreenHeight(this)) / 18, 0, LockScreenActivity.dpToPx(LockScreenActivity.this, 2));
		arrowsUpLayout = (LinearLayout) findViewById(R.id.updata_arrows_up);
		arrowsUpLayout.setPadding(0, (ScreenUtil.getScreenHeight(this)) / 18, 0, getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin_20));
		swipeView = new LockSlideView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		swipeView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		params.bottomMargin =  LockScreenActivity.dpToPx(this, 25);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		swipeView.setLayoutParams(params);
		swipeView.setMainHandler(handler);
		rootLayout.addView(swipeView);
		deviceInfo = new DeviceInfo(this);
		userPrefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		adPrefs = getSharedPreferences("AdInfo", Context.MODE_PRIVATE);
		lockPrefs = getSharedPreferences("Lock_Set", Context.MODE_PRIVATE);
		adCachePrefs = getSharedPreferences("SaveAd5", Context.MODE_PRIVATE);
		jsonInfoPrefs = getSharedPreferences("JSON_INFO", Context.MODE_PRIVATE);
		token = userPrefs.getString("Token", "");
		// MD5 of device id, IMSI and Android ID joined together; it is sent as Verify in every
		// request and appended to some ad URLs.
		deviceSign = Md5Util.md5(deviceInfo.getDeviceId() + deviceInfo.getImsi() + deviceInfo.getAndroidId());
		// The views are found above before loadAdData starts, because its image thread ends in
		// handler messages that use them.
		loadAdData();	
		updateDateViews();
		startClock();	
	}	
	/**
	 * Adding 0.5 before truncating rounds positive values to the nearest pixel; for example, 25 dp
	 * at density 3.0 gives 75.5, which becomes 75.
	 */
	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
		
	 /**
	  * Takes title and description from shareJson, which loadAdData sets from the last type-2 ad;
	  * the description comes from the "logo" key. Returns null when that JSON cannot be parsed.
	  */
	 public UMWeb buildWebMedia(String url){
	  	try {
			JSONObject shareObj = new JSONObject(shareJson);
			String title = shareObj.getString("title");
			String desc = shareObj.getString("logo");
			UMImage image = new UMImage(LockScreenActivity.this, R.drawable.splash_logo);			
	  		UMWeb web = new UMWeb(url);
	  		web.setTitle(title);//标题                
	  		web.setThumb(image);  //缩略图
	  		web.setDescription(desc);//描述
	  		return web;
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	  	return null;
	  }
	 
	  /**
	   * Only a successful share reports action "2", shows the Price reward, clears AdInfo and
	   * closes; an error or cancel leaves the activity open.
	   */
	  private void shareToWeixin(String url)
	  {
	  	UMShareListener umShareListener = new UMShareListener() {
	  	    @Override
	  	    public void onStart(SHARE_MEDIA platform) {
	  			
	  		}
	  	    @Override
	  	    public void onResult(SHARE_MEDIA platform) {
	  	    	reportAdAction("2");
	  	    	grantPriceAndFinish("您微信分享已获得");
	  	    	finish();
	  	    }
	  	    @Override
	  	    public void onError(SHARE_MEDIA platform, Throwable t) {	  	        
	  	    }	  	    
	  	    @Override
	  	    public void onCancel(SHARE_MEDIA platform) {	  	        
	  	    }	  	    
	  	};

	  	new ShareAction(LockScreenActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(buildWebMedia(url))//分享内容  
	  	.setCallback(umShareListener)//回调监听器
	  	.share(); 
	  }	
	
	/**
	 * The reward is reported and shown only when it is non-empty and not "0". After that, a
	 * pending "jsoninfo_new" response replaces "jsoninfo", so the next lock page is built from it.
	 */
	private void rewardAndFinish()
	{
		if(!rightSwipeReward.equals("0") && rightSwipeReward != null && !rightSwipeReward.equals(""))
		{
			reportReward();
			showNotification(1, "您已获得解锁"+rightSwipeReward+"元", "奖励", "您已获得解锁"+rightSwipeReward+"元");
		}
		String newJsonInfo = jsonInfoPrefs.getString("jsoninfo_new", "");
		if(!newJsonInfo.equals(""))
		{
			jsonInfoPrefs.edit().putString("jsoninfo", newJsonInfo).commit();
		}
		finish();
	}
	
	/**
	 * Price is the one showPage stored for the current ad. Clearing all of AdInfo afterwards
	 * leaves AdsType "", so a later openAd matches no branch.
	 */
	private void grantPriceAndFinish(String title)
	{
		if(!adPrefs.getString("Price","").equals("0") && !adPrefs.getString("Price","").equals(""))
		{
			showNotification(1, title+adPrefs.getString("Price","")+"元", "奖励", title+adPrefs.getString("Price","")+"元");
		}
		Editor edit = adPrefs.edit();
		edit.clear();
		edit.commit();
		finish();
	}
	
	/**
	 * The analytics session calls in onResume and onPause must stay paired.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(LockScreenActivity.this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(LockScreenActivity.this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	/**
	 * Returning true swallows the back key, so back cannot dismiss the lock page; other keys keep
	 * their default handling.
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) { 
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  
  			return true; 
			} 
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds one full-size LinearLayout page per bitmap, so page i shows the image of ad i.
	 * removeAllViews runs first because message 259 can arrive more than once.
	 */
	@SuppressLint("NewApi")
	private void initPages()
	{		
		pagerView = (ScrollLayout) findViewById(R.id.definedview);
		pagerView.removeAllViews();
		pagerView.setBg(bgTextView);
		for(int i=0; i<bitmaps.size(); i++)
      	{
			LinearLayout linearLayout = new LinearLayout(this);
			LinearLayout.LayoutParams pageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			linearLayout.setLayoutParams(pageLayoutParams);
			ImageView pageView = new ImageView(this);			
			imageViews.add(pageView);
			LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			pageView.setLayoutParams(pageParams);
			pageView.setScaleType(ScaleType.CENTER_CROP);
			pageView.setImageBitmap(bitmaps.get(i));
			linearLayout.addView(pageView);
			pagerView.addView(linearLayout);
        }
		// Every page change calls showPage, so AdInfo always describes the visible page.
		pagerView.setPageListener(new ScrollLayout.PageListener() {
			
			@Override
			public void onPageChanged(int page) {
				showPage(page);
			}
		});
	}
	
	/**
	 * Copies the fields of ad number page into AdInfo. For ad types 5, 2 and 3 the URL is stored
	 * as is. Any other type gets the session appended; for example, "u?id=7" becomes
	 * "u?id=7&Token=abc&Verify=def". With empty lists, get(page) throws and is caught, so nothing
	 * is stored, but refreshAds still runs.
	 */
	private void showPage(int page)
	{
		try {
			Editor edit = adPrefs.edit();
			if(adTypes.get(page).equals("5") || adTypes.get(page).equals("2") || adTypes.get(page).equals("3"))
			{
				edit.putString("Url", adUrls.get(page));
			}else{
				edit.putString("Url", adUrls.get(page)+"&Token="+token+"&Verify="+deviceSign);
			}		
			edit.putString("AdsId", adIds.get(page));
			edit.putString("Price", adPrices.get(page));
			edit.putString("AdsType", adTypes.get(page));
			edit.putString("RightSwipReward", rightSwipeReward);
			edit.putString("AdTime", adTimes.get(page));
			edit.putString("PackName", packNames.get(page));
			edit.putString("Title", adTitles.get(page));		
			edit.commit();
			// The first page hides the up arrow and the last hides the down arrow. With a single
			// ad the page 0 branch wins, so only the down arrow shows.
			if(page == 0)
			{
				arrowsUpText.setVisibility(View.GONE);
				arrowsDownText.setVisibility(View.VISIBLE);
			}else if(page == adIds.size()-1)
			{
				arrowsUpText.setVisibility(View.VISIBLE);
				arrowsDownText.setVisibility(View.GONE);					
			}else{
				arrowsUpText.setVisibility(View.VISIBLE);
				arrowsDownText.setVisibility(View.VISIBLE);
			}
			// Fires on the first move to any page other than 0, and the stored flag makes it fire
			// once. reportAdAction sends only when AdInfo's Price, just written above, is set and
			// not "0".
			if(userPrefs.getBoolean("UpDonwPage", true) && page != 0)
			{
				userPrefs.edit().putBoolean("UpDonwPage", false).commit();
	    		reportAdAction("4");
	    		showNotification(3, "您已获得"+upDownPrice+"元", "奖励", "首次划屏获得"+upDownPrice+"元");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		swipeView.refreshAds();
	
	}
	
	private void updateDateViews()
	{
		weekText.setText(DateUtil.getWeekday());
		dateText.setText(DateUtil.getDate());
	}
	
	/**
	 * The task runs immediately and then every 1000 ms. It formats HH:mm on the timer thread and
	 * passes the text through the handler, because the TextView may only be changed on the main
	 * thread.
	 */
	private void startClock() {
		clockTimer = null;
		if (clockTimer == null) {
			clockTimer = new Timer();
		}
		if (clockTask == null) {
			clockTask = new TimerTask() {
				public void run() {					
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
					Date curDate = new Date(System.currentTimeMillis());//获取当前时间		
					String time = formatter.format(curDate);
					handler.sendMessage(handler.obtainMessage(MSG_UPDATE_TIME, time));
					handler.sendEmptyMessage(0);
				}
			};
		}		
		clockTimer.schedule(clockTask, 0, 1000);
	}	
	
	/**
	 * Builds the exclude list from the ';'-separated "adsid" and "adstype" strings, pairing them
	 * by index; for example, "11;12" with "1;5" gives two objects. adstype needs at least as many
	 * entries as adsid. An empty "adsid" splits to one empty entry, which is skipped. Without a
	 * token, no request is made.
	 */
	private void requestAds()
	{
		String savedAdIds = adCachePrefs.getString("adsid", "");
		String savedAdTypes = adCachePrefs.getString("adstype", "");
		if(!token.equals(""))
		{
			JSONArray exAds = new JSONArray();
			String[] adIds = savedAdIds.split(";");
			String[] adTypes = savedAdTypes.split(";");
			for(int i=0; i<adIds.length; i++)
			{
				if(!adIds[i].equals(""))
				{
					exAds.put(JsonUtils.toJsonObject(new String[]{ "AdsId", "AdsType" }, new String[]{ adIds[i], adTypes[i] }));	
				}
			}
			JSONObject param = JsonUtils.toJsonObjects(new String[]{ "isBanner", "ExAdsArr" }, new Object[]{ "0", exAds });
			final String requestJson = JsonUtils.toLogJson(new String[]{ "FUNC", "Token", "PARAM", "Verify" }, new Object[]{ "201001", token, param, deviceSign });	
			new Thread(new Runnable() {			
				@Override
				public void run() {				
					try {
						// Runs off the main thread because a blocking network call is not allowed
						// on it. The reply only comes back through the handler message.
						responseJson = requester.post("MSG", requestJson);
						handler.sendEmptyMessage(258);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(257);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Sends the unlock reward amount under its own FUNC code; the reply is stored in responseJson
	 * and no handler case reacts to message 5.
	 */
	private void reportReward()
	{
		String token = userPrefs.getString("Token", "");
		if(!token.equals(""))
		{
			JSONObject param = JsonUtils.toJsonObject(new String[]{ "RightSwipReward", "RightSwipMomey" }, new String[]{ "1", rightSwipeReward });
			final String requestJson = JsonUtils.toLogJson(new String[]{ "FUNC", "Token", "PARAM", "Verify" }, new Object[]{ "101002", token, param, deviceSign });	
			new Thread(new Runnable() {			
				@Override
				public void run() {				
					try {
						responseJson = requester.post("MSG", requestJson);
						handler.sendEmptyMessage(5);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(5);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Needs a token and a Price from AdInfo that is non-empty and not "0". For type "4", AdsId and
	 * AdsPrice are sent empty.
	 */
	private void reportAdAction(String type)
	{
		String token = userPrefs.getString("Token", "");
		String adsid = adPrefs.getString("AdsId", "");
		String price = adPrefs.getString("Price", "");
		if(!token.equals("") && !price.equals("") && !price.equals("0"))
		{
			if(type.equals("4"))
			{
				adsid = "";
				price = "";
			}
			JSONObject param = JsonUtils.toJsonObject(new String[]{ "AdsId", "AdsType", "AdsPrice" }, new String[]{ adsid, type, price });
			final String requestJson = JsonUtils.toLogJson(new String[]{ "FUNC", "Token", "PARAM", "Verify" }, new Object[]{ "101011", token, param, deviceSign });	
			new Thread(new Runnable() {			
				@Override
				public void run() {				
					try {
						responseJson = requester.post("MSG", requestJson);
						handler.sendEmptyMessage(5);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(5);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Reads the ad that showPage last stored. Each branch needs a non-empty URL, and an unknown
	 * type does nothing. A pending "jsoninfo_new" is promoted first, as in rewardAndFinish.
	 */
	private void openAd()
	{
		String adstype = adPrefs.getString("AdsType", "");
		String url = adPrefs.getString("Url", "");
		String adsId = adPrefs.getString("AdsId", "");
		String newJsonInfo = jsonInfoPrefs.getString("jsoninfo_new", "");
		if(!newJsonInfo.equals(""))
		{
			jsonInfoPrefs.edit().putString("jsoninfo", newJsonInfo).commit();
		}
		// Types 1 and 4 open the same screen with the same extras.
		if(adstype.equals("1") && !url.equals(""))
		{
			Intent intent = new Intent(LockScreenActivity.this, LockLeftDownActivity.class);
			intent.putExtra("URL", url);
			intent.putExtra("type", "0");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}else if (adstype.equals("2") && !url.equals("")) {
			shareToWeixin(url);
			// The page closes right away only when the WeChat-share flag is false; otherwise it
			// stays open for the share callback, which closes it.
			if(!userPrefs.getBoolean("WxSharePrice", true))
			{
				finish();
			}
		}else if (adstype.equals("3") && !url.equals("")) {
			Intent intent = new Intent(LockScreenActivity.this, LockLeftShareActivity.class);
			intent.putExtra("MainSharePrice", mainSharePrice);
			intent.putExtra("URL", url);
			startActivity(intent);
			finish();
		}else if (adstype.equals("4") && !url.equals("")) {
			Intent intent = new Intent(LockScreenActivity.this, LockLeftDownActivity.class);
			intent.putExtra("URL", url);
			intent.putExtra("type", "0");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);			
			finish();
		}else if (adstype.equals("5") && !url.equals("")) {
			// Saving this id makes the next loadAdData leave this web ad out once.
			adCachePrefs.edit().putString("adsid", adsId).commit();
			// The first web-ad open ever shows the WebAdsPrice reward; clearing the flag keeps it
			// from showing again.
			if(userPrefs.getBoolean("WebAdsPrice", true))
			{
				userPrefs.edit().putBoolean("WebAdsPrice", false).commit();
				showNotification(3, "您已获得"+webAdsPrice+"元", "奖励", "首次浏览网页获得"+webAdsPrice+"元");
			}
			Intent intent = new Intent(LockScreenActivity.this, LockBrowseActivity.class);
			intent.putExtra("URL", url);
			intent.putExtra("Browse", shareList);
			startActivity(intent);
			finish();
		}
	}
	

	/**
	 * Parses the cached response kept under "jsoninfo", not a live request. An empty AdsList
	 * leaves the lists empty and starts no image thread, so no pages appear. A missing key throws
	 * JSONException, which is caught and printed.
	 */
	private void loadAdData()	
	{
		responseJson = jsonInfoPrefs.getString("jsoninfo", "");
		String skippedAdId = adCachePrefs.getString("adsid", "");
		try {			
			JSONObject paramObj = new JSONObject(JsonUtils.parseResponse(LockScreenActivity.this, responseJson));
			JSONArray ads = paramObj.getJSONArray("AdsList");
			if(!ads.toString().equals("[]"))
			{
				rightSwipeReward = paramObj.getString("RightSwipReward");
				upDownPrice = paramObj.getString("UpDownPrice");
				mainSharePrice = paramObj.getString("MainSharePrice");
				wxSharePrice = paramObj.getString("WxSharePrice");
				webAdsPrice = paramObj.getString("WebAdsPrice");
				adCount = ads.length();
				for(int i =0; i<ads.length(); i++)
				{
					JSONObject ad = (JSONObject) ads.opt(i);
					// skip the ad that was opened last time
					if(!ad.getString("AdsId").equals(skippedAdId))
					{
						if(ad.getString("AdsType").equals("2"))
						{
							shareJson = ad.getString("Share");
						}
						if(ad.getString("AdsType").equals("5"))
						{
							shareList = ad.getString("ShareList");
						}
						adIds.add(ad.getString("AdsId"));
						picUrls.add(ad.getString("PicUrl"));
						adUrls.add(ad.getString("Url"));
						adPrices.add(ad.getString("Price"));
						adTypes.add(ad.getString("AdsType"));
						adTimes.add(ad.getString("Time"));
						adTitles.add(ad.getString("Title"));
						packNames.add(ad.getString("PackName"));
						lockPicNums.add(ad.getString("LockPicNum"));
					}
				}
				// Clearing the saved id means the skip applies to one load only.
				adCachePrefs.edit().putString("adsid", "").commit();
				
				LoadImagesThread loadImagesThread = new LoadImagesThread();
				new Thread(loadImagesThread).start();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the bitmaps off the main thread, then posts 259 so the pages are built on the main
	 * thread. It is started as the Runnable of a new Thread.
	 */
	public class LoadImagesThread extends Thread{
		@Override
		public void run() {			
			loadImages();
			Message msg = new Message();
			msg.what = 259;
			handler.sendMessage(msg);
		}		
	}
	
	/**
	 * Produces one bitmap per entry of adIds, in the same order, so bitmaps stays index-aligned
	 * for initPages and showPage. Each image file lives at <external
	 * storage>/zylock/img/<AdsId>/<AdsId>_<LockPicNum>.zypng.
	 */
	public void loadImages()
	{
		bitmaps.clear();			
		String baseDir = Environment.getExternalStorageDirectory() + "/zylock/img/";
		for(int i=0; i<adIds.size(); i++)
		{	
			String filePath = baseDir + adIds.get(i) + "/";
			if(!picUrls.get(i).equals("") && picUrls.get(i) != null)
			{
       			// When i is 1, the first bitmap is already in the list, so posting 259 lets the
       			// first page appear before the others finish; 259 is posted again when the loop
       			// ends.
       			if(i == 1)
       			{
               		Message firstPagesMessage = new Message();
               		firstPagesMessage.what = 259;
               		handler.sendMessage(firstPagesMessage);
       			}
				String fileName = adIds.get(i)+"_"+lockPicNums.get(i)+".zypng";
				Bitmap bitmap;
				if(isInsideFolder(baseDir, filePath, fileName))
				{
					bitmap = RemoteImageLoader.loadBitmap(LockScreenActivity.this, picUrls.get(i), filePath, fileName);
				}else{
					// A path outside baseDir gets the bundled default image, decoded afresh as
					// onDestroy recycles it. This keeps bitmaps index-aligned with adIds.
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_lock);
				}
				bitmaps.add(bitmap);
			}else{
				// An ad with an empty PicUrl still takes a slot, using the bundled default image.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_lock);
				bitmaps.add(bitmap);
			}
        }
	}
	
    /**
     * Canonical paths resolve "..", "." and symbolic links before the prefix checks. The trailing
     * separator stops "img/1" from matching "img/10". For example, an AdsId of "../x" resolves
     * outside baseDir and gives false. An IOException also gives false, which leads to the default
     * image.
     */
    private static boolean isInsideFolder(String baseDir, String filePath, String fileName)
    {
    	try {
    		String base = new File(baseDir).getCanonicalPath() + File.separator;
    		String dir = new File(filePath).getCanonicalPath() + File.separator;
    		String target = new File(filePath, fileName).getCanonicalPath();
    		return dir.startsWith(base) && target.startsWith(dir);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    /**
     * Nothing is shown when "LockPush" is false, and it defaults to true. Only id 0 is not
     * auto-cancelled. Posting with the same id, 1 or 3 here, replaces the earlier notification.
     * Tapping it opens MainLockActivity, and FLAG_CANCEL_CURRENT replaces any earlier pending
     * intent.
     */
    private void showNotification(int id, String tickerText, String contentTitle, String contentText)
    {
		if(lockPrefs.getBoolean("LockPush", true))
		{
	    	notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    	notification = new Notification.Builder(LockScreenActivity.this)    	          
	    	            .setSmallIcon(R.drawable.splash_logo)  
	    	            .setTicker(tickerText)  
	    	            .setDefaults(Notification.DEFAULT_SOUND)  	 
	    	            .setAutoCancel(id==0?false:true)  	            
	    	            .setContentTitle(contentTitle)  
	    	            .setContentText(contentText)  
	    	            .setWhen(System.currentTimeMillis())          
	    	            .setContentIntent(PendingIntent.getActivity(LockScreenActivity.this,0,new Intent(LockScreenActivity.this,MainLockActivity.class),PendingIntent.FLAG_CANCEL_CURRENT))  
	    	            .build(); 
	    	notificationManager.notify(id, notification);
		}	
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The task and timer are cancelled so the clock stops posting to the handler once the
		// activity is gone.
		if (clockTask != null) {
			clockTask.cancel();
			clockTask = null;
		}
		if (clockTimer != null) {
			clockTimer.cancel();
			clockTimer = null;
		}
		if(bitmaps.size() != 0)
		{
			recycleBitmaps(bitmaps);
		}
		
	}
	/**
	 * Clears the background of image view i and recycles bitmap i, skipping null or already
	 * recycled bitmaps. Any exception, such as imageViews holding fewer entries than list, ends
	 * the loop silently.
	 */
	private void recycleBitmaps(List<Bitmap> list){
        try {
        	for(int i=0; i<list.size(); i++)
        	{
        		imageViews.get(i).setBackgroundDrawable(null);
	            if(list.get(i)!=null && !list.get(i).isRecycled()){
	            	list.get(i).recycle();
	            }
        	}
        	System.gc();
        }catch (Exception e){
        }
    }

}
