package com.lanlevio.mobile.imagecrop;

import android.net.Uri;

/**
 * 图片裁剪参数
 */
public class CropParams {
	/** 裁剪结果保存位置, 默认为缓存文件 CropHelper.buildUri() */
	public Uri uri;
	/** 裁剪框宽高比 */
	public int aspectX;
	public int aspectY;
	/** 输出图片宽高(px) */
	public int outputX;
	public int outputY;

	public CropParams() {
		uri = CropHelper.buildUri();
		aspectX = 1;
		aspectY = 1;
		outputX = 300;
		outputY = 300;
	}
}
