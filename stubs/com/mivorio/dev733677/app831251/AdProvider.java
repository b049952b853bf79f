// Stand-in for the ad network, which is not rebuilt: this app's ad network is "none", so no
// activity gets a provider.
package com.mivorio.dev733677.app831251;

import android.app.Activity;

public class AdProvider
{
	public static AdProvider forActivity(Activity activity)
	{
		return null;
	}
}
