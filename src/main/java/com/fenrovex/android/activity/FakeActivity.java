/*
 * Shows the fake layout with back navigation; findViews has an empty body, so no views are looked
 * up and no listeners are set.
 */
package com.fenrovex.android.activity;

import android.os.Bundle;

import com.fenrovex.android.R;
import com.fenrovex.android.core.BackableActivity;

public class FakeActivity extends BackableActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setLayoutId(R.layout.fake);
		super.onCreate(savedInstanceState);
		findViews();
	}

	@Override
	protected void findViews() {
	}
}
