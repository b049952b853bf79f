package com.mivorio.dev733677.app831251;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads the photo assets into image views through Glide; one loader serves the process.
 */
public class PhotoLoader
{
	private static PhotoLoader instance;
	private final Context context;

	private PhotoLoader(Context context)
	{
		this.context = context;
	}

	public static synchronized PhotoLoader getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new PhotoLoader(context.getApplicationContext());
		}
		return instance;
	}

	public void load(String photoAsset, ImageView view)
	{
		Glide.with(context).load("file:///android_asset/" + photoAsset).into(view);
	}
}
