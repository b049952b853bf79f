package com.mivorio.dev733677.app831251;

import android.os.Build;

/**
 * How a Barnes &amp; Noble NOOK sets its wallpaper: the older NOOKs (before Android 4.0) through
 * NOOK's own activity, the newer ones through the system's ACTION_SET_WALLPAPER.
 */
public class NookDevice
{
	private static boolean isNook()
	{
		return "BarnesAndNoble".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean usesNookWallpaperActivity()
	{
		return isNook() && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean usesSystemWallpaperActivity()
	{
		return isNook() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
