package com.mivorio.dev733677.app831251;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the theme, sets the content view and title, and refreshes
 * the ads where the screen enables them.
 */
public abstract class MivorioActivity extends AppCompatActivity
{
	/** A value worked out once and kept. */
	public static class CachedFlag
	{
		public boolean isSet;
		public boolean value;
	}

	protected abstract String getActivityType();

	protected abstract String getActivityTitle();

	protected abstract boolean isAdEnabled();

	protected abstract void setActivityContentView();

	public abstract String[] getActivityClassNames();

	protected int getThemeStyle()
	{
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setTheme(getThemeStyle());
		super.onCreate(savedInstanceState);
		setActivityContentView();
		setTitle(getActivityTitle());

		if (isAdEnabled())
		{
			refreshAds();
		}
	}

	public void refreshAds()
	{
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
