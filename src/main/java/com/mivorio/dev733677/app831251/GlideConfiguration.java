/*
 * Glide module that makes Glide prefer full 32-bit ARGB_8888 bitmaps when decoding images and
 * registers no extra components.
 */
package com.mivorio.dev733677.app831251;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule
{
	@Override
	public void applyOptions(Context context, GlideBuilder builder)
	{
		// Apply options to the builder here.
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public void registerComponents(Context context, Glide glide)
	{
	}
}
