/*
 * Static helper that drives the photo flow for one Activity, which setContext must register before
 * any other call. showDialog offers camera or gallery. goCamear starts capture into a new
 * MediaStore entry with request code 1014, and goGalleryPickPhoto starts an image picker with
 * request code 1015. afterCameraSuccess and afterPhotoPicked each turn the result into a file path
 * for goGalleryCrop. goGalleryCrop downscales the image to a JPEG under DCIM/Daozher, registers
 * that file with MediaStore, and starts a square crop with request code 1013. The methods share
 * the static mActivity, mCameraFilePath and existSD.
 */
package cn.m15.app.daozher.entity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import cn.m15.app.daozher.R;

import com.mobclick.android.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CameraUtil {
	public static final String TAG = "CameraUtil";
	/**
	 * Every method that shows UI, queries content or starts an activity uses this, so it must be
	 * set first.
	 */
	private static Activity mActivity;
	/**
	 * MediaStore entry created in goCamear and passed to the camera as the place to write the
	 * capture.
	 */
	private static Uri mCameraFilePath;
	/**
	 * Written by checkSD. The dialog reads it to decide whether the camera option may start.
	 */
	public static boolean existSD;

	public static void setContext(Activity activity) {
		mActivity = activity;
	}

	public static void picFromCamera() {

	}

	public static void picFromLib() {

	}

	// check the sd card is exist?
	public static void checkSD() {

		// Only the MEDIA_MOUNTED state counts as present. Read-only or shared cards leave existSD
		// false.
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status))
			existSD = true;
		else
			existSD = false;
		// When the card is present, getPhotoPath is called only to create the folders, and its
		// path is discarded.
		if (existSD)
			getPhotoPath();
		else
			Toast.makeText(mActivity, R.string.none_sdcard, Toast.LENGTH_SHORT)
					.show();

	}

	// 显示添加发现图片的dialog
	public static void showDialog() {
		// Wrapping the activity in Theme_Light gives both the dialog and its list rows the light
		// theme.
		Context dialogContext = new ContextThemeWrapper(mActivity,
				android.R.style.Theme_Light);

		String[] choiceItems = new String[2];
		choiceItems[0] = mActivity.getString(R.string.camera); // 拍照
		choiceItems[1] = mActivity.getString(R.string.albums); // 相册选取

		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choiceItems);

		// Runs before the dialog opens, so existSD is current when a choice is clicked.
		checkSD(); // 判断SDCard是否存在

		new AlertDialog.Builder(dialogContext)
				.setTitle(R.string.dialog_head)
				.setSingleChoiceItems(adapter, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								switch (which) {
								case 0:
									// Only the camera needs the card check. The gallery choice is
									// launched regardless.
									if (existSD) {
										goCamear(); // 开启照相机
									} else {

										Toast
												.makeText(mActivity,
														R.string.none_sdcard,
														Toast.LENGTH_LONG)
												.show();
									}
									// The analytics event is logged even when the camera could not
									// start.
									MobclickAgent.onEvent(mActivity,
											"AddDiscoveryActivity", "PaiZhao");
									break;
								case 1:
									goGalleryPickPhoto(); // 开启图库
									MobclickAgent.onEvent(mActivity,
											"AddDiscoveryActivity",
											"XuanZeTuPian");
								default:
									break;
								}
							}
						}).show();
	}

	public static String getPhotoPath() {

		// Creates DCIM, DCIM/Camera and DCIM/Daozher under external storage if they are missing,
		// then returns the DCIM/Daozher path.
		File path = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM");
		if (!path.exists())
			path.mkdirs();

		// System Path
		File cameraPath = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/Camera");
		if (!cameraPath.exists())
			cameraPath.mkdirs();

		// 到汝网路劲
		File ourPath = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/Daozher");
		if (!ourPath.exists()) {
			ourPath.mkdirs();
		}
		return ourPath.getPath();

	}

	// 开启照相机
	public static void goCamear() {
		// Same string as MediaStore.ACTION_IMAGE_CAPTURE.
		final String ACTION_IMAGE_CAPTURE = "android.media.action.IMAGE_CAPTURE";
		Intent intent = new Intent(ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues(2);
		values.put(MediaStore.Images.Media.DISPLAY_NAME,
				getPhotoFileName());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserting an empty row gives a content URI for the camera to write into, named by
		// getPhotoFileName.
		mCameraFilePath = mActivity.getContentResolver().insert(
				Images.Media.EXTERNAL_CONTENT_URI, values);
		// 直接使用，没有缩小
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraFilePath);
		mActivity.startActivityForResult(intent, 1014);
	}

	// 启动图库
	public static void goGalleryPickPhoto() {
		// Launch picker to choose photo
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("noFaceDetection", false);
		mActivity.startActivityForResult(intent, 1015);
	}

	public static String getPhotoFileName() {
		// Current epoch milliseconds plus ".png". For example, 1234 gives "1234.png".
		return String.valueOf(System.currentTimeMillis()) + ".png";
	}

	public static void afterCameraSuccess() {
		MyLog.d(TAG, "afterCameraSuccess >>> " + "");
		// Stays null unless the query below finds a row. The query sorts by _ID descending and
		// appends "limit 1", so it takes the newest image in MediaStore as the camera photo.
		String selectPhotoPath = null;
		// 获取图片路径
		Cursor cursor = mActivity.getContentResolver().query(
				Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { Images.Media.DATA }, null, null,
				Images.Media._ID + " DESC limit 1");
		MyLog.d(TAG, "cameraPhotoCursor: " + cursor);

		// With no cursor or no row, a null path is still passed on to goGalleryCrop.
		if (cursor != null) {

			if (cursor.moveToFirst()) {
				selectPhotoPath = cursor.getString(cursor
						.getColumnIndex(Images.Media.DATA));
			}
			cursor.close();
		}

		goGalleryCrop(selectPhotoPath);
	}

	public static void afterPhotoPicked(Intent intent) {
		MyLog.d(TAG, "afterPhotoPicked!!!!!!!!!!!!!!");
		if (intent == null)
			return;
		String selectPhotoPath = null;

		String uriStr = intent.getData().toString();
		if (uriStr.startsWith("content:")) {
			Cursor cursor = mActivity.getContentResolver().query(
					intent.getData(), new String[] { Images.Media.DATA },
					null, null, null);

			MyLog.d(TAG, "pickCursor:" + cursor);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					selectPhotoPath = cursor.getString(cursor
							.getColumnIndex(Images.Media.DATA));
				}

				cursor.close();
			}
		}
		else if (uriStr.startsWith("file:")) {
			selectPhotoPath = uriStr.replaceFirst("file://", "");
		}

		MyLog.d(TAG, "afterPhotoPicked!!!!!!!!!!!!!!");
		goGalleryCrop(selectPhotoPath);
	}

	public static void goGalleryCrop(String originalImagePath) {
		MyLog.d(TAG, "goGalleryCrop >> sysPhotoPath: " + originalImagePath);

		long dateStamp = System.currentTimeMillis();
		// Chooses the destination "<DCIM/Daozher>/<millis>.jpg" before decoding. The code below
		// reads it back through getPhotopath.
		NewDiscovery.getInstance().setPhotopath(
				mActivity,
				getPhotoPath() + "/" + dateStamp + ".jpg");

		// Target edge length of the square crop, in pixels.
		int outputSize = 612;

		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A first decode at reduced scale estimates the size cheaply. The *8 below
			// approximates the original dimensions (the decoder samples by powers of 2).
			opts.inSampleSize = 8;
			FileInputStream in = new FileInputStream(new File(originalImagePath));
			Bitmap bm = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int h = bm.getHeight() * 8;
			int w = bm.getWidth() * 8;

			bm.recycle();

			int ss;
			// 简单的算法求出缩放尺寸
			if (h >= outputSize || w >= outputSize) {

				// Integer division on the longer side. Example: 3264x2448 gives ss = 3264/612 = 5,
				// and the decoder samples at a power of 2 no greater than that.
				if (h >= w)
					ss = h / outputSize;
				else
					ss = w / outputSize;

			} else {
				// When both sides are under 612, e.g. 400x300, no downsampling happens and the
				// crop size becomes the long edge, 400.
				ss = 1;
				// 图片较小时按长边裁剪
				if (h >= w)
					outputSize = h;
				else
					outputSize = w;
			}

			opts = new BitmapFactory.Options();
			opts.inSampleSize = ss;
			in = new FileInputStream(new File(originalImagePath));
			bm = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			File myCaptureFile = new File(NewDiscovery.getInstance()
					.getPhotopath(mActivity));

			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			// Writes the downscaled bitmap at JPEG quality 80 to the path chosen above.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
			bm.recycle();
		} catch (Exception e) {
			// A null path from the callers, a missing file or an undecodable image also ends up
			// here, so no crop starts.
			e.printStackTrace();
			// Nothing was written, so there is nothing to crop.
			return;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, NewDiscovery.getInstance()
				.getPhotopath(mActivity));
		values.put(MediaStore.Images.Media.DISPLAY_NAME, dateStamp + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

		// Registering the scaled file gives the content URI that the crop both reads from and
		// writes to.
		Uri uri = mActivity.getContentResolver().insert(
				Images.Media.EXTERNAL_CONTENT_URI, values);

		// Aspect 1:1 and outputX/outputY equal to outputSize request a square of that edge.
		// EXTRA_OUTPUT is the same URI, so the crop result replaces the registered entry.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.setData(uri);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputSize);
		intent.putExtra("outputY", outputSize);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		MyLog.d(TAG, "start crop activity");
		// Request code 1013 marks the crop result.
		mActivity.startActivityForResult(intent, 1013);
	}

}
