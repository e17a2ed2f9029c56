/*
 * Scans barcodes from the live camera preview: onResume opens the camera, shows the preview in
 * preview_view and registers this activity for frames, onPause releases it, and onPreviewFrame
 * tries to decode each frame. The first frame that decodes stops further callbacks, hands the
 * format name and text to ResultActivity as the extras "BarcodeFormat" and "Barcode", and closes
 * this screen.
 */
package com.fenrovex.android.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.Toast;

import com.fenrovex.android.R;
import com.fenrovex.android.core.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫码页面 <br>
 * <br>
 * Function: 从相机预览帧中识别条码，识别成功后跳转到结果页面
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback {

	/**
	 * Held only between onResume and onPause and null otherwise; ScanTest reads it by this name
	 * through reflection to feed frames.
	 */
	private Camera camera;

	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setLayoutId(R.layout.capture);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 打开相机并开始预览
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			Toast.makeText(this, R.string.msg_camera_framework_bug, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * 释放相机
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Clearing the callback before stopping keeps frames from arriving for a released
			// camera, and nulling the field makes a second onPause do nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 解码预览帧（NV21，亮度在前），识别成功后显示结果
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Only the luminance plane is read, over the whole frame with no mirroring; a frame with
		// no readable code throws ReaderException and is dropped.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			camera.setPreviewCallback(null);
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("BarcodeFormat", result.getBarcodeFormat().name());
			intent.putExtra("Barcode", result.getText());
			startActivity(intent);
			finish();
		} catch (ReaderException e) {
			// 本帧未识别到条码，等待下一帧
		} finally {
			reader.reset();
		}
	}
}
