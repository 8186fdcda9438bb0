package com.sydedor.AdPublisher.banner;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydedor.AdPublisher.AppConnect;
import com.sydedor.AdPublisher.AdHttpClient;
import com.sydedor.AdPublisher.PackageChecker;
import com.sydedor.AdPublisher.StringResolver;
import com.sydedor.AdPublisher.a.AdInfo;
import com.sydedor.AdPublisher.a.AdRecordStore;
import com.sydedor.AdPublisher.global.AdDownloader;
import com.sydedor.AdPublisher.global.Constants;
import com.sydedor.AdPublisher.global.GlobalConfig;
import com.sydedor.AdPublisher.utils.AppLauncher;
import com.sydedor.AdPublisher.utils.DisplayUtils;
import com.sydedor.AdPublisher.utils.JSInterface;
import com.sydedor.AdPublisher.utils.Preferences;

@SuppressLint("SetJavaScriptEnabled")
public class AdBannerView extends WebView
{
	/** Banner内置类型：广告条 */
	private final static int VIEW_TYPE_BANNER = 1;
	
	/** Banner内置类型：插屏 */
	private final static int VIEW_TYPE_INSERTION = 2;
	
	/** Banner内置类型  */
	private int viewType = VIEW_TYPE_BANNER;
	
	private int urlLoadStatus = 0;
	// 1-开始加载，2-加载完毕,3-错误加载
	
	private String adUrl;
	
	private AdSize adSize;
	
	private AdBannerListener listener;
	
	private BannerWebViewClient webViewClient;
	
	private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case 2:
                    String text = (String) msg.obj;
                    if (!TextUtils.isEmpty(text) && getContext() != null) {
                        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    onAdClosed();
                    break;
                default:
                    break;
            }
        }
    };
    
    private BroadcastReceiver networkReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
            	checkNetworkAndLoad();
            }
        }
    };
    
    // 当前控件窗口焦点情况
    private boolean needsReload = false;
    
	public AdBannerView(Context context, AdSize adSize, String id, String encryption) 
	{
		super(context);

		AppConnect.getInstance(context, id, encryption, null, null, null);
		
		init();
		
		this.adSize = adSize;
		setAdSize(this.adSize);
		
		// 初始化设置
		configure();
	}

	private void init()
	{
		String adId = Preferences.getInstance(getContext()).getString(Preferences.KEY_AD_ID, "");
		if (TextUtils.isEmpty(adId))
		{
			Preferences.getInstance(getContext()).putString(Preferences.KEY_AD_ID, DisplayUtils.getAdId(getContext()));
			Preferences.getInstance(getContext()).commit();
		}
	}
	
	private void buildAdUrl(int type)
	{
		adUrl = AdDownloader.buildCommonParams(getContext());
		
		float width;
		float height;
		int adType;
		
		String widthParam = Constants.PARAM_WIDTH +"=";
		String heightParam = Constants.PARAM_HEIGHT +"=";
		if(type == VIEW_TYPE_INSERTION)// 插屏的常量
		{
			width = DisplayUtils.getScreenWidth(getResources());
			height = DisplayUtils.getScreenHeight(getResources());
			adType = 4;
			
		}
		else // banner的常量
		{
			width = (adSize!=null)?adSize.getPixelWidth(getContext()):AdSize.SIZE_H_50.getPixelWidth(getContext()); 
			height = (adSize!=null)?adSize.getPixelHeight(getContext()):AdSize.SIZE_H_50.getPixelHeight(getContext());
			
			adType = 3;
		}
		
		
		width = DisplayUtils.pxToDp(width, getResources());
		height = DisplayUtils.pxToDp(height, getResources());
		// 拼接URL
		adUrl += widthParam + String.valueOf((int)width) + "&";
		adUrl += heightParam + String.valueOf((int)height) + "&";
		adUrl += Constants.PARAM_TYPE + "=" + String.valueOf(adType);
		
		adUrl = adUrl.replaceAll(" ", "%20");
		adUrl = DisplayUtils.encodeUrl(adUrl);
		
		adUrl =  ((type == VIEW_TYPE_INSERTION)?Constants.getInsertionUrl():Constants.getBannerUrl()) + adUrl;
		
		// 配置UA地址
		setUserAgent(Preferences.getInstance(getContext()).getString(Preferences.KEY_USER_AGENT, ""));
	}
	
	private void applyLayoutSize(int width, int height)
	{
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(lp);
	}
	
	private void handleAdResult(String url, String result)
	{
		if (url == null) return;
		if (result == null) return;
		
		// 解析参数
		AdInfo info = AdDownloader.parseAdInfo(getContext(), result);
		// 如果app已下载则直接运行
		if (info == null || tryOpenInstalledApp(info))
		{
			return;
		}
		
		// 开启下载服务
		AdDownloader.startDownload(getContext(), info.getDownloadUrl(), info.getPackageName(), info.getAppName(), null, null);
	}
	
	private void loadAd(boolean action)
	{
		if (viewType == VIEW_TYPE_INSERTION && urlLoadStatus == 2) return;
		
		if (action)
		{
			urlLoadStatus = 1;
			loadUrl(adUrl);
		}
		else
		{
			urlLoadStatus = 0;
			
			// 置为空白页面
			loadUrl("");
			setVisibility(View.GONE);
		}
	}
	
	/**
	 * app已安装且有记录时直接打开
	 * @param info
	 * @return 已打开返回真
	 */
	private boolean tryOpenInstalledApp(AdInfo info)
	{
		if (!TextUtils.isEmpty(info.getPackageName()))
		{
			boolean installed = PackageChecker.isInstalled(getContext(), info.getPackageName());
			if (installed && AdRecordStore.getInstance(getContext()).hasRecord(info.getPackageName()))
			{
				AppLauncher.launch(getContext(), info.getPackageName());
				return true;
			}
		}
		
		return false;
	}
	
	private void checkNetworkAndLoad()
	{
		if (!DisplayUtils.isNetworkAvailable(getContext()))
		{
			loadAd(false);
		}
		else
		{
			if (!this.hasWindowFocus() && !this.isShown())
			{
				this.loadAd(false);
			}
			else
			{
				this.loadAd(true);
			}
		}
	}
	
	/**
	 * 初始化设置
	 */
	private void configure()
	{
		setBackgroundColor(Color.alpha(0));
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		
		// 内置AdWebViewClient
        webViewClient = new BannerWebViewClient();
        setWebViewClient(webViewClient);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        
        // 初始化JSInterface
        JSInterface jsi = new JSInterface(getContext());
        jsi.setHandler(handler);
        addJavascriptInterface(jsi, Constants.JS_INTERFACE_NAME);
        
		setAdViewVisibility(View.GONE);
		buildAdUrl(VIEW_TYPE_BANNER);
		
		// 取消控件长按事件
        setOnLongClickListener(new OnLongClickListener() 
        {
            @Override
            public boolean onLongClick(View v) 
            {
                return true;
            }
        });
	}
	
	private void onAdClosed()
	{
		if (listener != null)
		{
			listener.onAdClose();
		}
		setAdViewVisibility(View.GONE);
	}
	
	/**
	 * 设置广告大小
	 */
	private void setAdSize(AdSize size)
	{
		if (size.isFitScreen())
		{
			applyLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT, size.getPixelHeight(getContext()));
		}
		else
		{
			setLayoutSize(size);
		}
	}
	
	private void setAdViewVisibility(int visibility)
	{
		super.setVisibility(visibility);
	}
	
	/**
	 * 设置控件大小
	 * @param size
	 */
	private void setLayoutSize(AdSize size)
	{
		int width = size.getWidth();
		int height = size.getHeight();
		
		if (width > 0) width = (int)DisplayUtils.dpToPx(width, getResources());
		else width = ViewGroup.LayoutParams.MATCH_PARENT;
		
		if (height > 0) height = (int)DisplayUtils.dpToPx(height, getResources());
		else height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		this.setLayoutParams(params);
	}
	
	/**
	 * 设置浏览器内核User-Agent
	 */
	private void setUserAgent(String userAgent)
	{
        WebSettings settings = this.getSettings();
        String suffix = StringResolver.decode("") + userAgent;
        // setViewType重建地址时不再重复追加
        if (!settings.getUserAgentString().endsWith(suffix))
        {
        	settings.setUserAgentString(settings.getUserAgentString() + suffix);
        }
	}
	
	public int getUrlLoadStatus()
	{
		return urlLoadStatus;
	}

    /**
     * 页面载入
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        
	    // 页面加载
	    if (DisplayUtils.isNetworkAvailable(getContext()))
	    {
	    	loadAd(true);
	    }
	    
	    IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getContext().registerReceiver(networkReceiver, filter);
    }


    /**
     * 页面销毁
     */
    @Override
    protected void onDetachedFromWindow()
    {
    	super.onDetachedFromWindow();
    	loadAd(false);
    	getContext().unregisterReceiver(networkReceiver);
    }
    
    /**
     * 测量控件回调
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	// 忽略广告区域滑动事件
        if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
        	return true;
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * 窗口焦点变化回调
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
         
        if (!hasFocus)
        {
        	needsReload = true;
        }
        else
        {
        	checkNetworkAndLoad();
        }
    }
    
    /**
     * 设置广告回调监听
     * @param listener
     */
    public void setAdListener(AdBannerListener listener)
    {
    	this.listener = listener;
    }
    
    /**
     * 设置控件类型，插屏类型会立即加载
     * @param type
     */
    void setViewType(int type)
    {
    	if (type == VIEW_TYPE_BANNER || type == VIEW_TYPE_INSERTION)
    	{
    		viewType = type;
    		buildAdUrl(viewType);
    		applyLayoutSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    		if (viewType == VIEW_TYPE_INSERTION)
    		{
    			loadAd(true);
    		}
    	}
    }
    
	/**
	 * 移动广告商自定义WebViewClient
	 * WebViewClient添加了加载资源文件时进度条控制事件
	 * 以及下载资源时内置了webview处理和外部浏览器处理
	 */
	private class BannerWebViewClient extends WebViewClient
	{
		/**
		 * 网页加载完成回调
		 */
		@Override
		public void onPageFinished(WebView view, String url)
		{	
			if (needsReload)
			{
				checkNetworkAndLoad();
				needsReload = false;
			}
			
			if (urlLoadStatus == 3) return;
			
			// 通知进度跟新
			urlLoadStatus = 2;
			if (url.equals(adUrl) && getVisibility() != View.VISIBLE)
			{
				setAdViewVisibility(View.VISIBLE);
			}
			
			if (listener != null)
			{
				listener.onAdLoadOK();
			}
		}

		/**
		 * 网页加载开始回调
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			urlLoadStatus = 1;
		}

		/**
		 * 网页加载错误回调
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			
			if (getVisibility() != View.GONE)
			{	
				setAdViewVisibility(View.GONE);
			}
			urlLoadStatus = 3;
			
			if (listener != null)
				listener.onAdLoadFail();
		}

		/**
		 * 网页重定向回调
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// 文件下载
			if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(GlobalConfig.getHost()).getHost()))
			{
				if (url.toLowerCase().indexOf(StringResolver.decode("")) > -1)
				{
					AdBannerView.this.fetchContent(url);
				}
				else
				{
					view.loadUrl(url);
				}
			}
			// 跳转到外部浏览器
			else if (!TextUtils.isEmpty(url))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try
				{
					getContext().startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					// 没有能打开该链接的应用
				}
			}

			return true;
		}
	}
	
	/**
     * 下载资源
     */
    private void fetchContent(String url)
    {
        new AsyncTask<String, Integer, String>()
        {
            private String url;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) 
            {
                url = params[0];
                if (url != null)
                {
                    return new AdHttpClient().request(url, "");
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);

                // 处理获取的结果
                handleAdResult(url, result);
            }
        }.execute(url);
    }
}
