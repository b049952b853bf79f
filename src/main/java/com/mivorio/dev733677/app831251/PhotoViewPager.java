/*
 * A ViewPager for the gallery with one package-visible view field; its only constructor takes
 * layout attributes, as inflation supplies.
 */
package com.mivorio.dev733677.app831251;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The gallery's pager.
 */
public class PhotoViewPager extends ViewPager
{
	View currentPhotoView;

	public PhotoViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
