/*
 * Shows a web page whose URL comes from the intent extra url, with a progress bar and the page
 * title in the header, or an offline message when no network is found at creation. onCreate binds
 * the views first. Only if the network check passes does initWebView set up settings, clients and
 * the download handler and start loading. The chrome client feeds progress to updateProgress and
 * the title to titleText, and the lifecycle methods pause, resume and destroy the WebView with the
 * activity.
 */
package com.taltedex.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;

import app.task.NetworkUtils;

public class RecordNumWebViewActivity extends Activity {
	
	private WebView webView;
	ProgressBar progressBar;
	TextView titleText;
	boolean hasNetwork = false;

	private void initViews(){
		webView  = (WebView)findViewById(R.id.web_view);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setIndeterminate(false);
		titleText = (TextView)findViewById(R.id.title_text);


		ImageView backButton = (ImageView)findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordNumWebViewActivity.this.finish();
			}
		});

	}
	
	private void initWebView(){

		webView.setVisibility(View.VISIBLE);

		WebSettings settings = webView.getSettings();

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setSupportZoom(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Network images stay blocked until onPageFinished lifts the block, so the page text shows
		// before its images load.
		settings.setBlockNetworkImage(true);
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(false);
		if (Build.VERSION.SDK_INT >= 16) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		settings.setDomStorageEnabled(false);
		if (Build.VERSION.SDK_INT >= 21){
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);

		// Removes these named JavaScript interfaces from the WebView so page scripts cannot call
		// objects under those names.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");

		webView.setDownloadListener(new DownloadStarter());

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				view.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);				
			}


			// Any certificate error cancels the load and shows a warning toast, so such a page is
			// never shown.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
				Toast.makeText(RecordNumWebViewActivity.this,"网络环境有风险",Toast.LENGTH_LONG).show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Clearing the component keeps the intent implicit, so the system picks the
					// handling app.
					intent.setComponent(null);
					intent.setData(Uri.parse(url));
					if (url.startsWith("weixin://wap/pay?")) {
						try {
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(RecordNumWebViewActivity.this,"请安装微信客户端",Toast.LENGTH_SHORT).show();
						}
					} else {
						try {
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return true;
				}
				if (url.contains("calendarapp") || url.contains("mirrorapp") || url.contains("partnervideo")) {
					view.loadUrl(url);

					return true;
				}

				return false;
			}

		});

        WebChromeClient wvcc = new WebChromeClient(){
        	
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				updateProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleText.setText(title);
			}
        };



		webView.setWebChromeClient(wvcc);

		webView.loadUrl(getIntent().getStringExtra("url"));
	}
	
	/**
	 * Hides the bar at 0 and at the maximum of 100 set in initViews, so it is visible only while a
	 * load is in progress.
	 */
	public void updateProgress(int progress){
		if (progress == progressBar.getMax() || progress == 0) {
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
		progressBar.setProgress(progress);
	}
	
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.enter_activity,R.anim.return_activity);
    }
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtil.setStatusBarColorWithMode(this,getResources().getColor(R.color.white),true);
		this.setContentView(R.layout.record_num_webview_layout);
		
		initViews();
		
		// Checked only once; when offline, the WebView is never set up or loaded and the error
		// layout with its message is shown instead.
		hasNetwork = NetworkUtils.isNetworkAvailable(this); // 检测网络状态


		if(hasNetwork){			
			initWebView();
			progressBar.setVisibility(View.VISIBLE);
		}else{
			webView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			LinearLayout layContent = (LinearLayout) findViewById(R.id.lay_content);
			layContent.setVisibility(View.VISIBLE);
			TextView textContent = (TextView) findViewById(R.id.error_text);
			textContent.setText("无网络，请检查网络状态！");
		}		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
		webView= null;

	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
		webView.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
	}


	/**
	 * Downloads are not handled in the app; the URL is passed in a VIEW intent so another app can
	 * open it.
	 */
	private class DownloadStarter implements DownloadListener {

	    @Override
	    public void onDownloadStart(String url, String userAgent,
	                                String contentDisposition, String mimetype, long contentLength) {

	        Uri uri = Uri.parse(url);
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			RecordNumWebViewActivity.this.startActivity(intent);
	    }
	}
}
