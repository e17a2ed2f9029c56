/*
 * Builds the app's centered, themed progress dialog with a message line and shows it at once. The
 * most recently shown instance is kept in a static field until it is dismissed.
 */
package com.fenrovex.android.core;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.fenrovex.android.R;

public class BaseProgressDialog extends Dialog{
	
	 /**
	  * Latest dialog created by show; each call overwrites it, and dismiss sets it to null.
	  */
	 private static BaseProgressDialog baseProgressDialog = null;

	    public BaseProgressDialog(Context context) {
	      super(context);
	    }

	    public BaseProgressDialog(Context context, int theme) {
	      super(context, theme);
	    }

	    /**
	     * 启动进度条对话框
	     * 
	     * @param ctx
	     *            活动
	     * @param title
	     *            标题
	     * @param message
	     *            信息
	     * @param cancelable
	     *            setCancelable.
	     * @return BaseProgressDialog
	     */
	    public static BaseProgressDialog show(BaseActivity ctx, String title, String message,
	        boolean cancelable) {
	      // Uses the progressDialog theme and the dialog_progress layout, which must contain a
	      // messageTxt view.
	      baseProgressDialog = new BaseProgressDialog(ctx, R.style.progressDialog);
	      baseProgressDialog.setContentView(R.layout.dialog_progress);
	      baseProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
	      TextView messageTxt = (TextView) baseProgressDialog.findViewById(R.id.messageTxt);
	      messageTxt.setText(message);
	      // cancelable governs both the back key and taps outside the dialog.
	      baseProgressDialog.setCanceledOnTouchOutside(cancelable);
	      baseProgressDialog.setCancelable(cancelable);

	      baseProgressDialog.show();

	      return baseProgressDialog;
	    }

	    /**
	     * 关闭对话框并清除静态引用
	     */
	    @Override
	    public void dismiss()
	    {
	      super.dismiss();
	      // Cleared on any dismissal, including one made through a reference held elsewhere, such
	      // as BaseActivity's pd.
	      baseProgressDialog = null;
	    }
	}
