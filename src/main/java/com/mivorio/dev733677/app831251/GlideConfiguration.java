package com.mivorio.dev733677.app831251;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide module whose only option is PREFER_ARGB_8888, four bytes per pixel.
 */
public class GlideConfiguration implements GlideModule
{
	@Override
	public void a(GlideBuilder builder)
	{
		// Apply options to the builder here.
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
