/*
 * Drives an in-app update. A notice dialog, either optional or forced, leads to a network check,
 * then to a progress dialog while a background thread streams the package to storage, and finally
 * to the install screen. The worker thread and the UI share progress, interceptFlag and secondUrl.
 * The worker sends DOWN_UPDATE, DOWN_OVER or -1 to mHandler, which redraws the progress views or
 * starts the install on the handler's thread. forceUpdate is set by whichever notice dialog was
 * shown last, and it decides whether cancelling, failing or installing brings back the forced
 * dialog, which cannot be dismissed.
 */
package com.fenrovex.android.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovex.android.R;
import com.fenrovex.android.constants.COMMConstants;
import com.fenrovex.android.utils.ApplicationEx;
import com.fenrovex.android.utils.PhoneInfoUtil;
import com.fenrovex.android.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {

	/**
	 * These are the message codes the download thread sends to mHandler; -1 is used as the failure
	 * code alongside them.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	/** 进度条 */
	private ProgressBar mProgress;
	/** 查询结果，是否需要更新 */
	private Dialog noticeDialog;
	/**
	 * Asks for confirmation before downloading over a connection that is not Wi-Fi; noticeNet
	 * builds and shows it.
	 */
	private Dialog noticeNetDialog;
	/** 下载对话框 */
	private Dialog downloadDialog;
	/** 进度值 */
	private int progress;
	/** 记录进度百分比的textview */
	private TextView progessValue;
	/** 记录进度文件大小的textview */
	private TextView progessFileSizeValue;
	/** 下载保存路径 */
	private String savePath;
	/** 取消下载标记 */
	private volatile boolean interceptFlag = false;
	/** 强制更新标记 */
	private boolean forceUpdate = false;
	/** 下载路径切换标记 */
	private boolean secondUrl = false;
	/** 上下文 */
	private Context mContext;
	/**
	 * 更新进度条的线程
	 */
	private Handler mHandler = new Handler() {

		// Runs on the looper thread that created mHandler, so only that thread touches the views.
		// The views must already exist when the first message arrives, and showDownloadDialog
		// ensures this by inflating them before it starts the download thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				progessValue.setText(mContext
						.getString(R.string.downLoad_finish_file_size)
						+ StringUtil.parseInt(progress) + "%");
				// Derives the downloaded kilobytes from the percentage. With fileSize "2048" and
				// progress 25, finishSize is 2048 * 25 / 100 = 512, shown as 512KB/2,048KB.
				// Multiplying before dividing keeps small percentages from truncating to zero.
				int finishSize = Integer.parseInt(Global.fileSize)
						* progress / 100;
				progessFileSizeValue.setText(StringUtil.stringFormat(
						"%,d", finishSize)
						+ "KB"
						+ "/"
						+ StringUtil.stringFormat(
								"%,d",
								Integer.parseInt(Global.fileSize))
						+ "KB");
				break;

			case DOWN_OVER:
				progessValue.setText(mContext
						.getString(R.string.downLoad_finish_file_size)
						+ "100%");
				// Shows the total on both sides of the slash, whatever the last computed progress
				// was.
				progessFileSizeValue
						.setText(StringUtil.stringFormat(
								"%,d",
								Integer.parseInt(Global.fileSize))
								+ "KB"
								+ "/"
								+ StringUtil.stringFormat(
										"%,d",
										Integer.parseInt(Global.fileSize))
								+ "KB");
				// The install starts here on the handler's thread, after the loop has seen the end
				// of the stream.
				installApk();
				break;

			// download sends this only after the second address has also failed.
			case -1:
				Toast.makeText(mContext,
						R.string.DOWNLOAD_ERROR, Toast.LENGTH_LONG).show();
				downloadDialog.dismiss();
				interceptFlag = true;
				if (forceUpdate) {
					showforceNoticeDialog();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Stores the context used for every dialog, every string lookup and the install intent.
	 */
	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 显示更新程序对话框，供主程序调用
	 */
	public void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext
				.getString(R.string.version_has_update));
		// 更新说明
		StringBuffer updateMsg = new StringBuffer();
		updateMsg.append(mContext
				.getString(R.string.version_update_version_no));
		updateMsg.append(Global.serverVersionName);
		updateMsg.append("\n");
		updateMsg.append(mContext
				.getString(R.string.version_update_version_size));
		// Formats the size with grouping separators, so fileSize "15360" gives 15,360KB. A
		// fileSize that is not numeric makes Integer.parseInt throw NumberFormatException.
		updateMsg
				.append(StringUtil.stringFormat(
						"%,d",
						Integer.parseInt(Global.fileSize))
						+ "KB");
		updateMsg.append("\n");
		updateMsg.append("\n");
		updateMsg
				.append(mContext.getString(R.string.version_update_message));

		// 更新按钮
		builder.setMessage(updateMsg.toString());
		// The negative button carries the update-now action and the positive button postpones;
		// only update-now continues to the network check.
		builder.setNegativeButton(
				mContext.getString(R.string.version_update_immediate),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						checkNetType();
					}
				});
		// 稍后更新按钮
		builder.setPositiveButton(
				mContext.getString(R.string.version_update_later),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		// 生成对话框对象
		noticeDialog = builder.create();
		// 设定非强制更新
		forceUpdate = false;
		// 弹出对话框
		noticeDialog.show();
	}

	/**
	 * 检查网络状态
	 */
	private void checkNetType() {
		// Wi-Fi goes straight to the download. No network shows a toast. Any other connection type
		// asks for confirmation first.
		PhoneInfoUtil ph = new PhoneInfoUtil();
		String connectType = ph
				.checkConnected(mContext);
		if (StringUtil.isEqual(COMMConstants.NET_WIFI,
				connectType)) {
			// wifi
			showDownloadDialog();
		} else if (StringUtil.isEqual(
				COMMConstants.NET_NOT_OPEN, connectType)) {
			// 未开启网络
			Toast.makeText(mContext,
					R.string.NFC_START_NET_OPEN, Toast.LENGTH_LONG)
					.show();
			// Without this, a forced update would leave no dialog open after the toast.
			if (forceUpdate) {
				showforceNoticeDialog();
			}
		} else {
			// 非wifi
			noticeNet();
		}
	}

	/**
	 * 显示非wifi通知
	 */
	private void noticeNet() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext
				.getString(R.string.version_has_update));
		builder.setMessage(mContext
				.getString(R.string.wifi_notice));
		builder.setNegativeButton(
				mContext.getString(R.string.btn_wifi_notice_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				});
		// 稍后更新按钮
		builder.setPositiveButton(
				mContext.getString(R.string.btn_wifi_notice_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						// Declining to download over mobile data returns a forced update to its
						// blocking dialog.
						if (forceUpdate) {
							//强制
							showforceNoticeDialog();
						} 
					}
				});
		// 生成对话框对象
		noticeNetDialog = builder.create();
		// 弹出对话框
		noticeNetDialog.show();
	}

	/**
	 * 强制更新才弹出的对话框
	 */
	public void showforceNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext
				.getString(R.string.version_has_update));
		// 更新说明
		StringBuffer updateMsg = new StringBuffer();
		updateMsg.append(mContext
				.getString(R.string.version_update_version_no));
		updateMsg.append(Global.serverVersionName);
		updateMsg.append("\n");
		updateMsg.append(mContext
				.getString(R.string.version_update_version_size));
		updateMsg
				.append(StringUtil.stringFormat(
						"%,d",
						Integer.parseInt(Global.fileSize))
						+ "KB");
		updateMsg.append("\n");
		updateMsg.append("\n");
		updateMsg.append(mContext
				.getString(R.string.version_update_force_message));

		// 更新按钮
		builder.setMessage(updateMsg.toString());
		// The builder and the created dialog are both made non-cancellable, and outside touches
		// are ignored. The only ways out are updating or quitting through ApplicationEx.
		builder.setCancelable(false);
		builder.setNegativeButton(
				mContext.getString(R.string.version_update_immediate),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						checkNetType();
					}
				});
		// 退出按钮
		builder.setPositiveButton(
				mContext.getString(R.string.version_update_not),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						// 退出应用
						ApplicationEx.getInstance().exit();
					}
				});
		// 生成对话框对象
		noticeDialog = builder.create();
		noticeDialog.setCancelable(false);
		noticeDialog.setCanceledOnTouchOutside(false);
		// 设定强制更新
		forceUpdate = true;
		// 弹出对话框
		noticeDialog.show();
	}

	/**
	 * 显示下载进度条对话框，供主程序调用
	 */
	public void showDownloadDialog() {
		// Clears any earlier cancel or failure, so the new download's loop is not stopped after
		// its first pass.
		interceptFlag = false;
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext
				.getString(R.string.version_has_update));
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		// Fresh views are inflated for each dialog, and the handler writes to whichever set was
		// created last.
		View v = inflater.inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		progessValue = (TextView) v.findViewById(R.id.progessValue);
		progessFileSizeValue = (TextView) v
				.findViewById(R.id.progessFileSizeValue);
		builder.setView(v);
		// 不可通过返回键取消
		builder.setCancelable(false);
		builder.setView(v);
		// 取消按钮
		builder.setNegativeButton(
				mContext.getString(R.string.version_update_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						// 设置取消状态
						interceptFlag = true;
						// Cancelling a forced update reopens the forced dialog instead of leaving
						// the app usable.
						if (forceUpdate) {
							// 强制更新，弹出强制更新对话框
							showforceNoticeDialog();
						}
					}
				});
		// 生成下载进度条对话框对象
		downloadDialog = builder.create();
		// 弹出下载进度条对话框
		downloadDialog.show();
		// 执行下载任务
		downloadApk();
	}

	/**
	 * 下载apk文件 启动新线程下载软件
	 */
	private void downloadApk() {
		// Each call starts a new thread, which keeps the network reads off the UI thread.
		Thread downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 下载文件线程
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			// Every attempt starts from the first address; download switches to the second only
			// after a failure.
			secondUrl = false;
			// 视图只能在UI线程中修改
			mHandler.post(new Runnable() {
				public void run() {
					progessValue
							.setText(mContext
									.getString(R.string.downLoad_finish_file_size)
									+ "0%");
					progessFileSizeValue.setText("0KB"
							+ "/"
							+ StringUtil.stringFormat("%,d",
									Integer.parseInt(Global.fileSize)) + "KB");
				}
			});
			download();
			// Closes the progress dialog once download returns, whether the download completed,
			// was cancelled or failed.
			downloadDialog.dismiss();
		}
	};

	/**
	 * 下载文件
	 */
	private void download() {
		try {
			// 判断SD卡是否存在，并且是否具有读写权限
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 获得存储卡的路径
				savePath = Environment.getExternalStorageDirectory()
						+ "/download";
			} else {
				// This fixed path is used when external storage is not mounted.
				savePath = "/app/download";
			}
			// 下载路径
			String downloadDir;
			// secondUrl is false on the first attempt and true on the single retry.
			if (!secondUrl) {
				// 第一次下载地址
				downloadDir = Global.downloadDir1;
			} else {
				// 第二次下载地址
				downloadDir = Global.downloadDir2;
			}

			URL url = new URL(downloadDir);
			// 创建连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 设定超时
			conn.setConnectTimeout(5000);
			// Requests an uncompressed response, so the reported content length matches the bytes
			// read.
			conn.setRequestProperty("Accept-Encoding", "identity");
			// 连接
			conn.connect();
			// 获取文件大小
			int length = conn.getContentLength();
			// 如果取不到文件大小，使用协议传递的大小
			if (length <= 0) {
				// Falls back to the kilobyte size: "2048" becomes 2,097,152 bytes, which keeps the
				// progress divisor positive.
				length = Integer.parseInt(Global.fileSize) * 1024;
			}
			// 创建输入流
			InputStream is = conn.getInputStream();

			// 创建文件存放路径
			File file = new File(savePath);
			file.listFiles();
			// mkdir creates only the last directory level. The package file is then rewritten on
			// each attempt.
			if (!file.exists()) {
				file.mkdir();
			}
			File ApkFile = new File(savePath, Global.fileName);
			FileOutputStream fos = new FileOutputStream(ApkFile);

			int count = 0;
			// 缓存
			byte buf[] = new byte[1024];
			// 写入到文件中
			do {

				// Each pass reads up to 1 KB, updates progress and writes the bytes. For example,
				// count 524,288 of length 2,097,152 gives progress 25. The loop also ends when a
				// cancel sets interceptFlag, and then no DOWN_OVER is sent.
				int numread = is.read(buf);
				count += numread;
				// 计算进度条位置
				progress = (int) (((float) count / length) * 100);
				// 更新进度
				mHandler.sendEmptyMessage(DOWN_UPDATE);
				// A read of zero or less is treated as the end of the stream and triggers the
				// install message.
				if (numread <= 0) {
					// 下载完成
					mHandler.sendEmptyMessage(DOWN_OVER);
					break;
				}
				// 写入文件
				fos.write(buf, 0, numread);
			} while (!interceptFlag);// 点击取消时停止下载

			fos.close();
			is.close();
		} catch (MalformedURLException e) {
			// The first failure retries once from the second address with progress reset to zero.
			// A second failure sends -1, so the UI reports the error.
			if (!secondUrl) {
				progress = 0;
				secondUrl = true;
				download();
			} else {
				mHandler.sendEmptyMessage(-1);
			}
			e.printStackTrace();
		} catch (IOException e) {
			// Connection and stream errors follow the same single-retry rule.
			if (!secondUrl) {
				progress = 0;
				secondUrl = true;
				download();
			} else {
				mHandler.sendEmptyMessage(-1);
			}
			e.printStackTrace();
		}

	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Uses the savePath set by the last download call; if no file exists there, nothing is
		// launched.
		File apkfile = new File(savePath, Global.fileName);
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The new-task flag lets the install activity start from a context that may not be an
		// activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
		// 强制更新时再次弹出强制更新对话框
		if (forceUpdate) {
			// After the installer opens, a forced update keeps the app behind the blocking dialog.
			showforceNoticeDialog();
		}
	}
}
