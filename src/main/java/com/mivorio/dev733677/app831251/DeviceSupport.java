package com.mivorio.dev733677.app831251;

import android.os.Build;

/**
 * What the device the app runs on allows.
 */
public class DeviceSupport
{
	/**
	 * Amazon's Kindle Fire tablets (models "Kindle Fire" and "KF…") don't let an app set the
	 * wallpaper.
	 */
	public static boolean isWallpaperBlocked()
	{
		String model = Build.MODEL != null ? Build.MODEL : "";
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && (model.startsWith("Kindle") || model.startsWith("KF"));
	}
}
