/*
 * Makes the title bar's setting_reback_btn, where the layout has one, act like the system back key
 * once the base activity has finished creation.
 */
package com.fenrovex.android.core;

import android.os.Bundle;
import android.view.View;

import com.fenrovex.android.R;

/**
 * 标题栏带返回按钮的页面基类
 */
public class BackableActivity extends BaseActivity {

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		View backBtn = findViewById(R.id.setting_reback_btn);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}
}
