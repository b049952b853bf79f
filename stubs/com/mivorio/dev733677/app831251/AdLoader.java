// Stand-in for the ad network's loader, which is not rebuilt: with no ad network there is
// nothing to load.
package com.mivorio.dev733677.app831251;

public class AdLoader
{
	public static void load()
	{
	}
}
