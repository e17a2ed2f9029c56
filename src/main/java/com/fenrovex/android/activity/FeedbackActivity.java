/*
 * Collects free-text feedback and posts it, with the device IMEI, to a server. A text watcher
 * keeps a character counter current and enables or disables the submit button. A click checks the
 * network and non-empty input, shows a progress dialog, and runs insertFeedback on a new thread.
 * That thread hands the reply string to the handler, which closes the screen and dialog on the UI
 * thread and shows a success or error toast. The progress dialog field is shared by the click
 * listener, the handler and onStop.
 */
package com.fenrovex.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovex.android.R;
import com.fenrovex.android.core.BackableActivity;
import com.fenrovex.android.core.BaseProgressDialog;
import com.fenrovex.android.utils.DataSyncUtil;
import com.fenrovex.android.utils.PhoneInfoUtil;
import com.fenrovex.android.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * Description：意见反馈Activity<br>
 */
public class FeedbackActivity extends BackableActivity {
	
	private EditText feedbackText;// 反馈内容
	private Button submitBtn;
	private TextView feedbackLeftTxt;

	/**
	 * Used only to build the counter label, so 12 typed characters show "12/200".
	 */
	private int maxCount = 200;// 字符最大数量
	/**
	 * Created in the click listener, dismissed and nulled by the handler or by onStop, whichever
	 * runs first while it is showing.
	 */
	BaseProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 加载Layout
		setLayoutId(R.layout.feedback);
		super.onCreate(savedInstanceState);
		// Asks for the soft keyboard to be visible as soon as the window opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// 控件初始化
		findViews();
		// 事件初始化
		setListeners();
		
		// 检查网络
		if (!checkNet()) {
			// Only warns on entry; the submit click checks the network again before sending.
			Toast.makeText(FeedbackActivity.this, getString(R.string.NFC_START_NET_OPEN), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void findViews() {
		feedbackText = (EditText) findViewById(R.id.help_feedback);
		feedbackLeftTxt = (TextView)findViewById(R.id.feedbackLeftTxt);
		submitBtn = (Button)findViewById(R.id.submitBtn);
	}

	@Override
	protected void setListeners() {
		feedbackText.addTextChangedListener(mTextWatcher);
		
		// 针对提交按钮的监听处理
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 检查网络
				if (!checkNet()) {
					Toast.makeText(FeedbackActivity.this, getString(R.string.NFC_START_NET_OPEN), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Empty input is ignored silently. Whitespace counts, so "   " has length 3 and is
				// sent, then trimmed to "" by insertFeedback.
				if(getInputCount(feedbackText.getText().toString()) == 0) {
					return;
				}
				//ui线程进度条
				pd = BaseProgressDialog.show(FeedbackActivity.this, "", getString(R.string.SUBMITING), false);
				// 开启新线程，发送数据
				new Thread(){										
					
					public void run(){					
						// 提交
						String returnValue = insertFeedback();
						
						// The result travels in msg.obj; the handler was created with the activity
						// on the UI thread, so handleMessage runs there and may touch views.
						Message msg = new Message();
						msg.obj = returnValue;
						handler.sendMessage(msg);// 将耗时操作的返回结果传递到UI线程中
					}
				}.start();
			}
		});
	}
	
	/**
	 * 事件监听处理
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count)	{
			
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		public void afterTextChanged(Editable s) {
			// 计算已经输入的字符
			setLeftCount();
			// 判断提交按钮是否可用
			int curTextSize = getInputCount(feedbackText.getText().toString());
			// Uses the same raw length as the counter, so spaces alone still enable the button.
			if(curTextSize == 0) {
				submitBtn.setEnabled(false);
				submitBtn.setTextColor(getResources().getColor(R.color.button_disable));
			} else {
				submitBtn.setEnabled(true);
				submitBtn.setTextColor(getResources().getColor(R.color.button_enable));
			}
		}
	};
	
	/**
	 * 计算字符长度当前字符长度
	 */
	private void setLeftCount() {
		feedbackLeftTxt.setText(getInputCount(feedbackText.getText().toString()) + "/" + maxCount);
	}
	
	/**
	 * 获得当前反馈内容字符长度
	 * @param text
	 * @return
	 */
	private int getInputCount(String text) {
		// The raw length with no trimming, or 0 when StringUtil.isNotEmpty rejects the text.
		return StringUtil.isNotEmpty(text) ? text.length() : 0;  
	}
	
	/**
	 * 反馈提交 
	 *
	 */
	private String insertFeedback() {
		// Builds the form fields "imeiCode" and "content"; only the content is trimmed.
		List<BasicNameValuePair> nameValueFeedback = new ArrayList<BasicNameValuePair>();
		PhoneInfoUtil phoneInfo = new PhoneInfoUtil();
		// IMEI码
		String imeiCode = phoneInfo.getIMEICode(this.getApplicationContext());
		nameValueFeedback.add(new BasicNameValuePair("imeiCode", imeiCode));

		// feedback
		nameValueFeedback.add(new BasicNameValuePair("content", StringUtil.trim(feedbackText.getText().toString())));
		
		// Stays "-1" if the post throws, so the handler then shows the error toast. Any reply
		// other than "0" counts as failure.
		String resultFlag = "-1";
		try {
			resultFlag = DataSyncUtil.getWebPageByPost("http://203.0.113.10/ws/insertFeedback.do", nameValueFeedback, true, 5000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultFlag;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// While the dialog is still up, the activity first backs out and is then dismissed. If
			// onStop already dismissed and nulled it, both steps are skipped, but the toast below
			// still shows.
			if (pd != null && pd.isShowing()){
				onBackPressed();
			}
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
         
            // "0" is the only reply treated as success.
            if (StringUtil.isEqual((String)msg.obj, "0")) {
            	Toast.makeText(FeedbackActivity.this, getString(R.string.FEEDBACK_NORMAL), Toast.LENGTH_SHORT).show();
            } else {
            	Toast.makeText(FeedbackActivity.this, getString(R.string.FEEDBACK_ERROR), Toast.LENGTH_SHORT).show();
            }
		}
	};
	
	/**
	 * OnStop
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Nulling the field makes a later handler message skip both dialog steps.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}	
	}
}
