package com.sydedor.AdPublisher.b;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sydedor.AdPublisher.AdHttpClient;
import com.sydedor.AdPublisher.StringResolver;
import com.sydedor.AdPublisher.global.Constants;
import com.sydedor.AdPublisher.global.GlobalConfig;
import com.sydedor.AdPublisher.global.UrlFilter;
import com.sydedor.AdPublisher.utils.JSInterface;

@SuppressLint("SetJavaScriptEnabled")
public class AdWebView extends WebView {

    /**
     * 内置ChromeClient
     */
    private AdWebChromeClient chromeClient;

    /**
     * 内置WebViewClient
     */
    private AdWebViewClient webViewClient;

    /**
     * WebView的生命周期监听器
     */
    private WebViewListener listener;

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
                case 1:
                    if (listener != null) 
                    {
                        listener.onRefresh();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 构造函数
     */
    public AdWebView(Context context)
    {
        super(context);
        init();
    }

    /**
     * 初始化
     */
    private void init()
    {
        // 内置AdWebViewClient
        webViewClient = new AdWebViewClient();
        this.setWebViewClient(webViewClient);

        // 内置AdWebChromeClient
        chromeClient = new AdWebChromeClient();
        this.setWebChromeClient(chromeClient);

        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);

        JSInterface jsi = new JSInterface(getContext());
        jsi.setHandler(handler);
        addJavascriptInterface(jsi, Constants.JS_INTERFACE_NAME);
    }

    /**
     * 设置用户代理
     */
    public void setUserAgent(String userAgent)
    {
        WebSettings settings = this.getSettings();

        // 设置UserAgent
        settings.setUserAgentString(settings.getUserAgentString() + StringResolver.decode("") + userAgent);
    }

    /**
     * 设置WebView的生命周期监听器
     */
    public void setWebViewListener(WebViewListener listener)
    {
        this.listener = listener;
    }

    /**
     * 移动广告商自定义WebViewClient
     * WebViewClient添加了加载资源文件时进度条控制事件
     * 以及下载资源时内置了webview处理和外部浏览器处理
     */
    private class AdWebViewClient extends WebViewClient
    {
        /**
         * 网页加载完成回调
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // 通知进度跟新
            if (listener != null)
            {
                listener.onProgress(100);
            }
        }

        /**
         * 网页加载开始回调
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);

            // 通知进度跟新
            if (listener != null)
            {
                listener.onProgress(0);
                listener.onPageStart();
            }
        }

        /**
         * 网页加载错误回调
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            if (listener != null)
                listener.onError(errorCode, description, failingUrl);
        }

        /**
         * 网页重定向回调
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {

            if (url.contains(StringResolver.decode("")))
            {
                if (listener != null)
                {
                    listener.onClose();
                }
            }
            // 文件下载
            else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(GlobalConfig.getHost()).getHost()))
            {
                if (url.toLowerCase().indexOf(StringResolver.decode("")) > -1)
                {
                    UrlFilter filter = UrlFilter.getInstance(getContext());

                    if (!filter.isFiltered(url))
                    {
                        fetchContent(url);
                    }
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
                    if (listener != null)
                    {
                        listener.onLoading(true, StringResolver.decode(""));
                    }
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

                    if (listener != null)
                    {
                        listener.onLoading(false, null);
                        listener.onResult(url, result);
                    }
                }
            }.execute(url);
        }
    }

    /**
     * 移动广告商自定义的WebChromeClient
     * 添加了进度跟新事件
     */
    private class AdWebChromeClient extends WebChromeClient
    {
        /**
         * 进度条更新回调
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // 通知进度跟新
            if (listener != null)
            {
                listener.onProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * @ClassName: WebViewListener
     * @Description: 监听WebView的生命周期
     */
    public interface WebViewListener
    {
        /**
         * 进度更新回调
         * 
         * @param progress
         */
        void onProgress(int progress);

        /**
         * 页面开始加载
         */
        void onPageStart();

        /**
         * 下载资源回调
         * 
         * @param isLoading
         * @param message
         */
        void onLoading(boolean isLoading, String message);

        /**
         * 下载资源成功后调用
         * 
         * @param url
         * @param result
         */
        void onResult(String url, String result);

        /**
         * 加载错误回调
         */
        void onError(int errorCode, String description, String failingUrl);

        /**
         * 关闭下载窗口
         */
        void onClose();
        
        /**
         * 刷新
         */
        void onRefresh();
    }
}
