/*
 * Shows the screen for a successful tag check. Its scan button records a visit to the capture page
 * and then opens the barcode capture screen.
 */
package com.fenrovex.android.activity;

import android.os.Bundle;
import android.view.View;

import com.fenrovex.android.R;
import com.fenrovex.android.constants.COMMConstants;
import com.fenrovex.android.core.BackableActivity;

/**
 * Function:鉴证成功页面（可跳转至扫码页面）
 */
public class ProofActivity extends BackableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setLayoutId(R.layout.proof);
        super.onCreate(savedInstanceState);
        findViews();
    }

    @Override
    protected void findViews() {
        // do nothing
    }
    /**
     * 点击扫码抓拍
     * 
     * @param view
     */
    public void scanOnClick(View view) {
        // The visit is recorded before navigating, under the capture page's code.
        recordPageVisit(COMMConstants.PAGE_CODE_CAPTURE);
        dropToNextController(COMMConstants.TARGETACTIVITY_URL_CAPTURE);
    }
}
