/*
 * Shows a web page whose address comes from a serialized `WebViewDto` in the launching intent,
 * inside a `WebView` with a floating back/forward/reload/close menu. `onCreate` sets the layout,
 * runs the base `onCreate`, then calls `findViews` to bind the views and loading animation and
 * `setListeners` to configure the `WebView`, load the URL and wire the buttons; `setListeners`
 * uses fields that `findViews` fills. The `WebViewClient` keeps every link inside this view, shows
 * the animated loading image while a page loads, and refreshes the back/forward button state when
 * it finishes. Touching the page hides the menu bar and shows the menu button, and that button
 * does the reverse. The hardware back key walks back through page history before leaving the
 * screen.
 */
package com.fenrovex.android.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fenrovex.android.R;
import com.fenrovex.android.constants.COMMConstants;
import com.fenrovex.android.core.BaseActivity;
import com.fenrovex.android.dto.WebViewDto;

/**
 * 首页 - 公告页面
 * 
 */
public class WebViewActivity extends BaseActivity {

	private ImageButton backBtn;

	private ImageButton forwardBtn;

	private ImageButton homePageBtn;

	private ImageButton reloadBtn;

	private Button menuButton;

	private WebView webViewAnnounce;

	private ImageView loadImg;

	private View menuBar;

	private AnimationDrawable loadAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setLayoutId(R.layout.announce);
		super.onCreate(savedInstanceState);
		// Must run before `setListeners`, which uses the view fields assigned here.
		findViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		webViewAnnounce = (WebView) findViewById(R.id.webViewAnnounce);
		backBtn = (ImageButton) findViewById(R.id.goBack);
		forwardBtn = (ImageButton) findViewById(R.id.goForward);
		homePageBtn = (ImageButton) findViewById(R.id.goHomePage);
		reloadBtn = (ImageButton) findViewById(R.id.reload);
		menuButton = (Button) findViewById(R.id.menuControlBtn);
		// Alpha runs from 0 to 255, so 100 leaves the button background about 39% opaque (100 /
		// 255 ≈ 0.39).
		menuButton.getBackground().setAlpha(100);
		menuBar = findViewById(R.id.menuBar);
		loadImg = (ImageView) findViewById(R.id.loadImg);
		loadImg.setImageResource(R.drawable.load_bg);
		// The cast needs the `load_bg` drawable to be an `AnimationDrawable`; any other drawable
		// type throws `ClassCastException` here.
		loadAnimation = (AnimationDrawable) loadImg.getDrawable();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void setListeners() {
		webViewAnnounce.getSettings().setJavaScriptEnabled(true);
		webViewAnnounce.getSettings().setBuiltInZoomControls(true);
		webViewAnnounce.getSettings().setUseWideViewPort(true);
		webViewAnnounce.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webViewAnnounce.setHorizontalScrollBarEnabled(false);
		// 支持放大缩小
		webViewAnnounce.getSettings().setSupportZoom(true);
		// 支持通过JS打开新窗口
		webViewAnnounce.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		// On API 11 and later, pinch zoom stays on and only the on-screen zoom buttons are hidden;
		// earlier versions lack `setDisplayZoomControls`, so zoom is switched off there instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webViewAnnounce.getSettings().setDisplayZoomControls(false);
		} else {
			webViewAnnounce.getSettings().setBuiltInZoomControls(false);
			webViewAnnounce.getSettings().setSupportZoom(false);
		}
		// The value is a percentage, so pages first render at 70% scale.
		webViewAnnounce.setInitialScale(70);
		webViewAnnounce.setHorizontalScrollbarOverlay(true);
		webViewAnnounce.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 指定连接定向跳转
				view.loadUrl(url);
				// Returning true after `loadUrl` keeps every followed link in this `WebView`
				// instead of handing it to another app.
				return true;
			}

			// Overrides the client callback without the annotation; the loading image is made
			// visible before its animation starts.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				loadImg.setVisibility(View.VISIBLE);
				loadAnimation.start();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadAnimation.stop();
				loadImg.setVisibility(View.INVISIBLE);
				// Run after each load so the back/forward buttons match the history that now
				// exists.
				updateMenuBar();

			}

		});

		// Precondition: the intent must carry a `WebViewDto` under `BUNDLE_WEBVIEW`; otherwise
		// this is null and the `loadUrl` call below throws.
		WebViewDto webViewDto = (WebViewDto) getIntent().getSerializableExtra(
				COMMConstants.BUNDLE_WEBVIEW);
		// This listener returns false, so the `WebView` still handles each touch for scrolling and
		// zooming.
		webViewAnnounce.setOnTouchListener(webViewTouchListener);
		webViewAnnounce.loadUrl(webViewDto.getWebViewURI());
		// btn事件
		backBtn.setOnClickListener(backListener);
		forwardBtn.setOnClickListener(forwardListener);
		homePageBtn.setOnClickListener(homePageListener);
		reloadBtn.setOnClickListener(reloadListener);
		menuButton.setOnClickListener(menuControlListener);

	}

	/**
	 * 更新菜单栏状态
	 */
	private void updateMenuBar() {
		// Enabled state tracks `canGoBack`/`canGoForward`; the scale type is set to the same value
		// in both branches.
		if (webViewAnnounce != null) {
			if (webViewAnnounce.canGoBack()) {
				backBtn.setEnabled(true);
				backBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else {
				backBtn.setEnabled(false);
				backBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}

			if (webViewAnnounce.canGoForward()) {
				forwardBtn.setEnabled(true);
				forwardBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else {
				forwardBtn.setEnabled(false);
				forwardBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			}
		}
	}

	/**
	 * 回退按键监听器
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			webViewAnnounce.goBack();
		}
	};

	/**
	 * 前进按键监听器
	 */
	private View.OnClickListener forwardListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			webViewAnnounce.goForward();
		}
	};

	/**
	 * 刷新按键监听器
	 */
	private View.OnClickListener reloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			webViewAnnounce.reload();
		}
	};

	/**
	 * 界面关闭按键监听器
	 */
	private View.OnClickListener homePageListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Leaves the screen regardless of page history, unlike the back key handled in
			// `onKeyDown`.
			onBackPressed();
		}
	};

	/**
	 * 显示菜单监听器
	 */
	private View.OnClickListener menuControlListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuBar.setVisibility(View.VISIBLE);
			menuButton.setVisibility(View.INVISIBLE);
			// The history may have changed while the bar was hidden, so the buttons are refreshed
			// each time it opens.
			updateMenuBar();

		}
	};

	// 弹出菜单拖动效果监听器
	private View.OnTouchListener menuControlTouchListener = new View.OnTouchListener() {
		private int mPreviousx;
		private int mPreviousy;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			final int iCurrentx = (int) event.getX();
			final int iCurrenty = (int) event.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mPreviousx = iCurrentx;
				mPreviousy = iCurrenty;
				break;
			case MotionEvent.ACTION_MOVE:
				final int iDeltx = iCurrentx - mPreviousx;
				final int iDelty = iCurrenty - mPreviousy;
				final int iLeft = v.getLeft();
				final int iTop = v.getTop();
				if (iDeltx != 0 || iDelty != 0) {
					v.layout(iLeft + iDeltx, iTop + iDelty, iLeft + iDeltx
							+ v.getWidth(), iTop + iDelty + v.getHeight());
				}
				// `iCurrentx - iDeltx` equals the old `mPreviousx`, so the reference stays at the
				// touch-down point; the view moves with the finger and event coordinates are
				// relative to the view, so the same offset is measured again. Example: down at
				// x=10, move to x=15 gives delta 5, the view shifts 5 right, and the reference
				// stays 10.
				mPreviousx = iCurrentx - iDeltx;
				mPreviousy = iCurrenty - iDelty;
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			return true;

		}
	};

	// 网页拖动事件触发
	private View.OnTouchListener webViewTouchListener = new View.OnTouchListener() {
		// Any touch on the page collapses the menu back to its single button; returning false lets
		// the page scroll as usual.
		public boolean onTouch(View view, MotionEvent event) {

			menuBar.setVisibility(View.INVISIBLE);
			menuButton.setVisibility(View.VISIBLE);
			return false;

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without adding items, so the options menu is empty.
		return true;
	}

	/**
	 * 重写返回处理事件，实现退格功能
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with history goes one page back; back with none calls `onBackPressed`; any other
		// key returns false without calling `super.onKeyDown`.
		boolean result = false;
		if (webViewAnnounce.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			webViewAnnounce.goBack();
			result = true;
		} else if (!webViewAnnounce.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			result = true;
		}
		return result;
	}

}
