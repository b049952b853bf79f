// Stand-in for the ad network's settings, which are not rebuilt: the layout mode the ad
// container would use.
package com.mivorio.dev733677.app831251.ads;

public class AdSettings
{
	public static int layoutMode = 0;
}
