package com.lanlevio.mobile.imagecrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照 / 相册选图并裁剪
 * 请求码: 1 裁剪结果(KitKat 以下相册直接裁剪), 2 拍照, 3 KitKat 及以上相册选图
 * 优先使用系统裁剪页面, 没有可用的裁剪页面时在本地按 CropParams 居中裁剪
 */
public class CropHelper {
	static final String TAG = "CropHelper";

	private static final int REQUEST_CROP = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_PICK = 3;

	private static final String ACTION_CROP = "com.android.camera.action.CROP";
	private static final String IMAGE_TYPE = "image/*";
	private static final String CROP_CACHE_FILE = "zskd/crop_cache_file.jpg";
	private static final int JPEG_QUALITY = 90;

	public static final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	/** 正在交给裁剪页面处理的原图, 裁剪页面没有输出时在本地裁剪它 */
	private static Uri sPendingSource = null;

	/**
	 * 裁剪缓存文件
	 */
	public static Uri buildUri() {
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), CROP_CACHE_FILE));
	}

	/**
	 * 相册选图: KitKat 以下由相册直接裁剪(请求码 1), KitKat 及以上只选图(请求码 3)
	 */
	public static Intent buildCropFromGalleryIntent(CropParams params) {
		sPendingSource = null;
		prepareOutput(params.uri);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(IMAGE_TYPE);
		if (isKitKat) {
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		} else {
			putCropExtras(intent, params);
		}
		return intent;
	}

	/**
	 * 拍照, 照片保存到 uri (请求码 2)
	 */
	public static Intent buildCaptureIntent(Uri uri) {
		sPendingSource = null;
		prepareOutput(uri);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		return intent;
	}

	/**
	 * 处理 onActivityResult, 回调 CropHandler
	 */
	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		if (handler == null) {
			return;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			sPendingSource = null;
			handler.onCropCancel();
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			sPendingSource = null;
			handler.onCropFailed("resultCode: " + resultCode);
			return;
		}
		CropParams params = handler.getCropParams();
		if (params == null || params.uri == null) {
			handler.onCropFailed("CropParams is null");
			return;
		}
		Activity context = handler.getContext();

		switch (requestCode) {
		case REQUEST_CROP:
			onCropResult(handler, context, params, data);
			break;
		case REQUEST_CAMERA:
			// 部分相机不写 EXTRA_OUTPUT, 只返回缩略图
			if (!hasContent(context, params.uri)) {
				Bitmap thumb = getDataBitmap(data);
				if (thumb == null || !writeBitmap(context, thumb, params.uri)) {
					handler.onCropFailed("拍照失败");
					return;
				}
			}
			startCrop(handler, context, params.uri, params);
			break;
		case REQUEST_PICK:
			Uri source = data == null ? null : data.getData();
			if (source == null) {
				handler.onCropFailed("未选择图片");
				return;
			}
			startCrop(handler, context, source, params);
			break;
		default:
			break;
		}
	}

	/**
	 * 删除裁剪缓存文件
	 */
	public static boolean clearCachedCropFile(Uri uri) {
		if (uri == null || !isFileUri(uri)) {
			return false;
		}
		File file = new File(uri.getPath());
		if (file.exists()) {
			boolean result = file.delete();
			if (!result) {
				Log.e(TAG, "Failed to clear cached crop file.");
			}
			return result;
		}
		return false;
	}

	/**
	 * 读取 uri 对应的图片
	 */
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = openInput(context, uri);
			return BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "decode " + uri + " failed: " + e.getMessage());
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	// 裁剪页面(或 KitKat 以下的相册)返回
	private static void onCropResult(CropHandler handler, Context context, CropParams params, Intent data) {
		Uri pending = sPendingSource;
		sPendingSource = null;
		if (hasContent(context, params.uri)) {
			// 裁剪页面未按输出大小处理(或原地裁剪没有写出)时, 在本地补裁一次
			if (!matchesOutput(context, params)) {
				cropImage(context, params.uri, params);
			}
			handler.onPhotoCropped(params.uri);
			return;
		}
		// 没有写出裁剪结果: 返回了原图地址或图片数据
		Uri source = data == null ? null : data.getData();
		if (source == null || source.equals(params.uri)) {
			source = pending;
		}
		if (source != null && !source.equals(params.uri) && cropImage(context, source, params)) {
			handler.onPhotoCropped(params.uri);
			return;
		}
		Bitmap bitmap = getDataBitmap(data);
		if (bitmap != null && writeBitmap(context, scaleToOutput(bitmap, params), params.uri)) {
			handler.onPhotoCropped(params.uri);
			return;
		}
		handler.onCropFailed("图片裁剪失败");
	}

	// 打开系统裁剪页面, 没有时在本地裁剪
	private static void startCrop(CropHandler handler, Activity context, Uri source, CropParams params) {
		if (!source.equals(params.uri)) {
			prepareOutput(params.uri);
		}
		Intent intent = new Intent(ACTION_CROP);
		intent.setDataAndType(source, IMAGE_TYPE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		putCropExtras(intent, params);

		if (context != null
				&& context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
			try {
				sPendingSource = source;
				context.startActivityForResult(intent, REQUEST_CROP);
				return;
			} catch (RuntimeException e) {
				// ActivityNotFoundException, 或 N 以上不允许传 file:// 地址
				sPendingSource = null;
				Log.w(TAG, "start crop activity failed: " + e);
			}
		}

		if (cropImage(context, source, params)) {
			handler.onPhotoCropped(params.uri);
		} else {
			handler.onCropFailed("图片裁剪失败");
		}
	}

	private static void putCropExtras(Intent intent, CropParams params) {
		intent.putExtra("crop", "true");
		if (params.aspectX > 0 && params.aspectY > 0) {
			intent.putExtra("aspectX", params.aspectX);
			intent.putExtra("aspectY", params.aspectY);
		}
		if (params.outputX > 0 && params.outputY > 0) {
			intent.putExtra("outputX", params.outputX);
			intent.putExtra("outputY", params.outputY);
		}
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	// 本地裁剪: 按 aspectX:aspectY 居中裁剪, 缩放到 outputX*outputY, 以 JPEG 写入 params.uri
	private static boolean cropImage(Context context, Uri source, CropParams params) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(context, source, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			Log.e(TAG, "not an image: " + source);
			return false;
		}
		int degree = readDegree(context, source);
		boolean swap = degree == 90 || degree == 270;
		int width = swap ? options.outHeight : options.outWidth;
		int height = swap ? options.outWidth : options.outHeight;
		int[] crop = cropSize(width, height, params);
		int[] out = outputSize(crop[0], crop[1], params);

		int sampleSize = 1;
		while (crop[0] / (sampleSize * 2) >= out[0] && crop[1] / (sampleSize * 2) >= out[1]) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;

		try {
			Bitmap bitmap = decode(context, source, options);
			if (bitmap == null) {
				return false;
			}
			if (degree != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if (rotated != bitmap) {
					bitmap.recycle();
				}
				bitmap = rotated;
			}
			int[] size = cropSize(bitmap.getWidth(), bitmap.getHeight(), params);
			Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size[0]) / 2,
					(bitmap.getHeight() - size[1]) / 2, size[0], size[1]);
			Bitmap result = Bitmap.createScaledBitmap(cropped, out[0], out[1], true);
			return writeBitmap(context, result, params.uri);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "crop image OOM: " + source);
			return false;
		}
	}

	// 裁剪区域大小
	private static int[] cropSize(int width, int height, CropParams params) {
		int cropWidth = width;
		int cropHeight = height;
		if (params.aspectX > 0 && params.aspectY > 0) {
			if ((long) width * params.aspectY > (long) height * params.aspectX) {
				cropWidth = (int) ((long) height * params.aspectX / params.aspectY);
			} else {
				cropHeight = (int) ((long) width * params.aspectY / params.aspectX);
			}
		}
		return new int[] { Math.max(1, cropWidth), Math.max(1, cropHeight) };
	}

	// 输出大小, 未指定时保持裁剪区域大小
	private static int[] outputSize(int cropWidth, int cropHeight, CropParams params) {
		int outWidth = params.outputX;
		int outHeight = params.outputY;
		if (outWidth <= 0 && outHeight <= 0) {
			outWidth = cropWidth;
			outHeight = cropHeight;
		} else if (outWidth <= 0) {
			outWidth = (int) ((long) outHeight * cropWidth / cropHeight);
		} else if (outHeight <= 0) {
			outHeight = (int) ((long) outWidth * cropHeight / cropWidth);
		}
		return new int[] { Math.max(1, outWidth), Math.max(1, outHeight) };
	}

	private static boolean matchesOutput(Context context, CropParams params) {
		if (params.outputX <= 0 || params.outputY <= 0) {
			return true;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(context, params.uri, options);
		return options.outWidth == params.outputX && options.outHeight == params.outputY;
	}

	private static Bitmap scaleToOutput(Bitmap bitmap, CropParams params) {
		int[] size = cropSize(bitmap.getWidth(), bitmap.getHeight(), params);
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size[0]) / 2,
				(bitmap.getHeight() - size[1]) / 2, size[0], size[1]);
		int[] out = outputSize(size[0], size[1], params);
		return Bitmap.createScaledBitmap(cropped, out[0], out[1], true);
	}

	// 照片的 EXIF 旋转角度
	private static int readDegree(Context context, Uri uri) {
		InputStream in = null;
		try {
			ExifInterface exif;
			if (isFileUri(uri)) {
				exif = new ExifInterface(uri.getPath());
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				in = openInput(context, uri);
				exif = new ExifInterface(in);
			} else {
				return 0;
			}
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		} finally {
			closeQuietly(in);
		}
	}

	private static Bitmap getDataBitmap(Intent data) {
		if (data == null) {
			return null;
		}
		Parcelable parcelable = data.getParcelableExtra("data");
		return parcelable instanceof Bitmap ? (Bitmap) parcelable : null;
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = openInput(context, uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "open " + uri + " failed: " + e.getMessage());
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	private static boolean writeBitmap(Context context, Bitmap bitmap, Uri uri) {
		OutputStream out = null;
		try {
			if (isFileUri(uri)) {
				File file = new File(uri.getPath());
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				out = new FileOutputStream(file);
			} else if (context != null) {
				out = context.getContentResolver().openOutputStream(uri);
			}
			if (out == null) {
				return false;
			}
			boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			out.flush();
			return result;
		} catch (IOException e) {
			Log.e(TAG, "write " + uri + " failed: " + e.getMessage());
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	private static InputStream openInput(Context context, Uri uri) throws FileNotFoundException {
		if (isFileUri(uri)) {
			return new FileInputStream(uri.getPath());
		}
		if (context == null) {
			throw new FileNotFoundException("no context to open " + uri);
		}
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new FileNotFoundException("cannot open " + uri);
		}
		return in;
	}

	private static boolean hasContent(Context context, Uri uri) {
		if (isFileUri(uri)) {
			File file = new File(uri.getPath());
			return file.isFile() && file.length() > 0;
		}
		InputStream in = null;
		try {
			in = openInput(context, uri);
			return in.read() != -1;
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(in);
		}
	}

	// 建好输出目录, 删除上次遗留的结果
	private static void prepareOutput(Uri uri) {
		if (uri == null || !isFileUri(uri)) {
			return;
		}
		File file = new File(uri.getPath());
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (file.exists()) {
			file.delete();
		}
	}

	private static boolean isFileUri(Uri uri) {
		return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null;
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
