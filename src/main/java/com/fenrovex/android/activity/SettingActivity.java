/*
 * Settings screen whose three click handlers navigate to the about and feedback screens or run the
 * base class's `checkAuthority(2)`; the overridden `doPostExecute` hook shows a long toast with
 * the `VERSION_IS_NEWEST` string.
 */
package com.fenrovex.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fenrovex.android.R;
import com.fenrovex.android.constants.COMMConstants;
import com.fenrovex.android.core.BackableActivity;

/**
 * 系统设置
 */
public class SettingActivity extends BackableActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before `super.onCreate`, so the layout id is already in place when the base class's
		// `onCreate` runs.
		setLayoutId(R.layout.setting);
		super.onCreate(savedInstanceState);
	}
	

	/**
	 * 设置-关于我们
	 * @param view
	 */
	public void aboutClick(View view) {
		dropToNextController(COMMConstants.TARGETACTIVITY_URL_ABOUT);
	}
	
	/**
	 * 设置-意见反馈
	 * @param view
	 */	
	public void feedbackClick(View view) {
		dropToNextController(COMMConstants.TARGETACTIVITY_URL_FEEDBACK);
	}
	
	/**
	 * 检查版本
	 * @param view
	 */
	public void checkVersionClick(View view) {
		checkAuthority(2);
	}

	@Override
	protected void doPostExecute(){
		Toast.makeText(SettingActivity.this, R.string.VERSION_IS_NEWEST, Toast.LENGTH_LONG).show();
	}
}
