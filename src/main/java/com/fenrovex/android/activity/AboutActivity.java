/*
 * Shows the about screen with back navigation and fills one text view with the app's version name,
 * read from the package manager at creation.
 */
package com.fenrovex.android.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.fenrovex.android.R;
import com.fenrovex.android.core.BackableActivity;

public class AboutActivity extends BackableActivity {
	private TextView versionName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout id is set before super.onCreate, the same order every activity here uses;
		// findViews runs only after super.onCreate returns.
		setLayoutId(R.layout.about);
		super.onCreate(savedInstanceState);
		findViews();
		
		PackageManager pm = this.getApplicationContext().getPackageManager();

		try {
			// Flag 0 asks for plain package info. If the lookup fails, the stack trace is printed
			// and the text view keeps whatever the layout gave it.
			PackageInfo pi = pm.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
			versionName.setText(pi.versionName);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
	}

	@Override
	protected void findViews() {
		versionName = (TextView)findViewById(R.id.txtVersionName);
	}
}
