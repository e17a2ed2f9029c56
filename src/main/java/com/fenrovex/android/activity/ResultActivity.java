/*
 * Shows a scanned barcode and looks up its product name. A CODE_128 barcode is accepted only when
 * an 8-character product code sits between the first "91" and the first "92AA". onCreate checks
 * it, then fetches the name on a background thread with getProductName. The handler closes the
 * progress dialog and shows the name or an error. Without network, nothing is looked up.
 */
package com.fenrovex.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovex.android.R;
import com.fenrovex.android.constants.COMMConstants;
import com.fenrovex.android.core.BackableActivity;
import com.fenrovex.android.core.BaseProgressDialog;
import com.fenrovex.android.utils.DataSyncUtil;
import com.fenrovex.android.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 扫码结果 <br>
 * <br>
 * Function: 显示条码内容并查询产品名称
 */
public class ResultActivity extends BackableActivity {

    /**
     * Views bound in findViews: the raw barcode, the product name and the result message.
     */
    private TextView contentTxt;
    private TextView productNameTxt;
    private TextView messageTxt;

    /**
     * Shown only while the product lookup runs; the handler dismisses it.
     */
    BaseProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setLayoutId(R.layout.result);
        super.onCreate(savedInstanceState);
        findViews();
        // The capturing screen passes the format name and the decoded text as the "BarcodeFormat"
        // and "Barcode" extras.
        String formatString = getIntent().getStringExtra("BarcodeFormat");
        final String barcodeString = getIntent().getStringExtra("Barcode");
        contentTxt.setText(barcodeString);

        // Without network, the barcode text is still shown, but the message is hidden and no
        // lookup starts.
        if (!checkNet()) {
            Toast.makeText(ResultActivity.this, R.string.SACN_NET_OPEN,
                    Toast.LENGTH_LONG).show();
            messageTxt.setVisibility(View.INVISIBLE);
        } else {
            boolean normal = checkBarcode(formatString, barcodeString);
            if (!normal) {
                productNameTxt.setText(getString(R.string.result_noSearchResult));
                messageTxt.setTextColor(Color.RED);
                messageTxt.setText(getString(R.string.result_error));
            } else {
                // checkBarcode already confirmed both markers and their order. For example,
                // "0191ABCD123492AA" gives index91 = 2 and index92 = 12, so the product code is
                // substring(4, 12) = "ABCD1234".
                int index91 = barcodeString.indexOf("91");
                int index92 = barcodeString.indexOf("92AA");
                final String productCode = barcodeString.substring(
                        index91 + 2, index92);// 得到产品代码
                pd = BaseProgressDialog.show(ResultActivity.this, "", getString(R.string.LOADING),false);
                new Thread() {
                    @Override
                    public void run() {
                        // The lookup runs off the main thread; its result goes to the handler as
                        // msg.obj.
                        String productName = getProductName(productCode);
                        Message msg = new Message();
                        msg.obj = productName;
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        }
    }

    /**
     * 检测barcodeString是否符合要求
     * 
     * @param :barcodeString需要进行完整性验证的字段
     * @return boolean
     */
    private boolean checkBarcode(String formatString,
            final String barcodeString) {
        // Only CODE_128 barcodes are accepted, and null or empty format or text is rejected. The
        // text between the first "91" and the first "92AA" must be exactly 8 characters, and
        // "92AA" must come after "91".
        boolean normal = false;
        if (StringUtil.isEmpty(formatString))
            return normal;
        if (StringUtil.isEmpty(barcodeString))
            return normal;
        if (StringUtil.isEqual(COMMConstants.BARCODE_TYPE_CODE_128, formatString)) {
            int index91 = barcodeString.indexOf("91");
            int index92 = barcodeString.indexOf("92AA");
            if (index92 > 0 && index91 >= 0 && index92 > index91) {
                final String code = barcodeString.substring(index91 + 2, index92);
                if(StringUtil.isNotEmpty(code)&&code.length()==8)
                    normal = true;
            }
        }
        return normal;
    }

    @Override
    protected void findViews() {
        contentTxt = (TextView) findViewById(R.id.contentTxt);
        productNameTxt = (TextView) findViewById(R.id.productNameTxt);
        messageTxt = (TextView) findViewById(R.id.resultMessageTxt);

    }

    /**
     * The product name is checked in order: an error constant shows a toast and hides the message;
     * an empty name shows the no-result text with a red error message; any other name hides the
     * barcode layout and is shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }
            String productName = (String) msg.obj;
            if (StringUtil.isEqual(COMMConstants.SYS_ERROR, productName)
                    || StringUtil.isEqual(COMMConstants.CLIENT_ERROR, productName)) {
                Toast.makeText(ResultActivity.this, R.string.SEARCH_ERROR,
                        Toast.LENGTH_LONG).show();
                if (messageTxt != null) {
                    messageTxt.setVisibility(View.INVISIBLE);
                }
            } else {
                if (StringUtil.isEmpty(productName)) {
                    productName = getString(R.string.result_noSearchResult);
                    if (messageTxt != null) {
                        messageTxt.setTextColor(Color.RED);
                        messageTxt.setText(getString(R.string.result_error));
                    }

                } else {
                    View v = findViewById(R.id.barcodeLayout);
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }
                if (productNameTxt != null) {
                    productNameTxt.setText(productName);
                }
            }
        }
    };

    /**
     * 获取产品名称
     * 
     * @param :productCode 产品代码
     * @return 产品名称，出错时为"-2"
     */
    private String getProductName(String productCode) {
        List<BasicNameValuePair> nameValueProduct = new ArrayList<BasicNameValuePair>();
        nameValueProduct.add(new BasicNameValuePair("productCode", productCode));
        // The POST sends productCode with a 5000 timeout. Any exception becomes CLIENT_ERROR,
        // which the handler reports as a search error; otherwise the server response is returned
        // as is.
        String productName = "";
        try {
            productName = DataSyncUtil.getWebPageByPost(
                    "http://203.0.113.10/ws/searchProductName.do",
                    nameValueProduct, true, 5000);
        } catch (Exception e) {
            productName = COMMConstants.CLIENT_ERROR;
            e.printStackTrace();
        }
        return productName;
    }
}
