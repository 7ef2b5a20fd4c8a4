package com.lanlevio.mobile.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片工具类
 */
public class ImgUtil {
	static final String TAG = "ImgUtil";

	/**
	 * 按屏幕大小采样加载大图资源并设置到 ImageView, 防止 OOM
	 */
	public static void setImageSrc(ImageView imageView, Resources res, int resId, Activity activity) {
		Bitmap bitmap = getImageSrc(res, resId, activity);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(resId);
		}
	}

	/**
	 * 按屏幕大小采样读取图片资源
	 */
	public static Bitmap getImageSrc(Resources res, int resId, Activity activity) {
		int reqWidth = 0;
		int reqHeight = 0;
		if (activity != null) {
			reqWidth = DensityUtil.getScreenWidthPx(activity);
			reqHeight = DensityUtil.getScreenHeightPx(activity);
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeResource(res, resId, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			// 非位图资源(如 xml drawable)
			return drawableToBitmap(res, resId);
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		while (true) {
			try {
				return decodeResource(res, resId, options);
			} catch (OutOfMemoryError e) {
				if (options.inSampleSize >= 32) {
					Log.e(TAG, "decode resource OOM: " + resId);
					return null;
				}
				options.inSampleSize *= 2;
			}
		}
	}

	/**
	 * 生成新的图片文件名
	 */
	public static String createFileName() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
		return "IMG_" + format.format(new Date()) + ".jpg";
	}

	/**
	 * 把图片文件复制到 dir 目录下, 返回新文件的绝对路径; 复制失败时返回原文件路径
	 */
	public static String savePhotoToSDCard(String dir, String fileName, File srcFile) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File destFile = new File(folder, new File(fileName).getName());

		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(destFile);
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return destFile.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "save photo failed: " + e.getMessage());
			destFile.delete();
			return srcFile.getAbsolutePath();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static Bitmap decodeResource(Resources res, int resId, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			// openRawResource 不做密度缩放
			in = res.openRawResource(resId);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, "resource not found: " + resId);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	private static Bitmap drawableToBitmap(Resources res, int resId) {
		Drawable drawable;
		try {
			drawable = res.getDrawable(resId);
		} catch (Resources.NotFoundException e) {
			return null;
		}
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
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
