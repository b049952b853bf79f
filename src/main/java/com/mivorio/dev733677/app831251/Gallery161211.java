/*
 * Pages through a fixed set of bundled photo assets, one fragment per page, and lets the user
 * toggle captions, share the current photo or set it as the wallpaper. File names, titles and
 * captions come from three parallel string arrays indexed by page position. The adapter builds
 * fragments from these arrays and keeps weak references to them by position, so that caption
 * changes can reach pages that already exist. Setting the wallpaper first passes a storage
 * permission check, then either streams the asset straight to WallpaperManager or copies it to
 * public storage and offers an attach-data chooser. A receiver registered in onCreate and
 * unregistered in onDestroy reports success only while a direct set is pending.
 */
package com.mivorio.dev733677.app831251;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery161211 extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Static, so every instance of this activity shares it; isAdEnabled computes the value once
	 * per process and then reuses it.
	 */
	private static MivorioActivity.CachedFlag sharedAdState = new MivorioActivity.CachedFlag();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int currentIndex = -1;
	/**
	 * Gates reading the index_position extra in onCreate; while false, the pager always opens at
	 * its first page.
	 */
	private boolean hasRestoreIndex = false;
	/**
	 * Controls both the options menu item and the context menu item for wallpaper, as well as
	 * whether setPhotoAsWallpaper does anything at all.
	 */
	private boolean canSetWallpaper = !DeviceSupport.isWallpaperBlocked();
	private boolean canShare = true;
	private boolean captionsEnabledByDefault = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared on failure or by the
	 * receiver, so the success toast appears only for changes this activity started.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Overwritten in onCreate and onRestoreInstanceState, and passed to each fragment that getItem
	 * creates, so new pages open in the current state.
	 */
	private boolean captionState = captionsEnabledByDefault;
	/**
	 * Always set to 2 by requestWallpaperPermission; it must match case 2 in
	 * onRequestPermissionsResult or a grant would not trigger the wallpaper step.
	 */
	private int permissionRequestCode;
	/**
	 * Assigned in onCreate and handed to every fragment created by getItem, so fragments created
	 * before onCreate runs would receive null.
	 */
	private PhotoLoader photoLoader = null;

	@Override
	protected String getActivityType()
	{
		return "Photo";
	}

	@Override
	protected String getActivityTitle()
	{
		return getString(R.string.Gallery161211_activity_title);
	}

	@Override
	protected boolean isAdEnabled()
	{
		// The first call computes the value from whether AdProvider returns a provider for this
		// activity; later calls return the cached value.
		if (!sharedAdState.isSet)
		{
			sharedAdState.value = (!"none".equals("none")) || (AdProvider.forActivity(this) != null);
			sharedAdState.isSet = true;
		}
		return sharedAdState.value;
	}

	@Override
	protected void setActivityContentView()
	{
		setContentView(R.layout.photo_main);
	}

	@Override
	protected int getThemeStyle()
	{
		int themeStyle = super.getThemeStyle();
		// Swaps the unpinned detail themes for their pinned equivalents; any other theme returned
		// by the superclass is used unchanged.
		if (themeStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		if (themeStyle == R.style.DetailOverrides_UnpinnedNoImage)
		{
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return themeStyle;
	}

	@Override
	public void refreshAds()
	{
		super.refreshAds();
		findViewById(R.id.contentAdLayout);
		AdLoader.load();
	}

	private static String uniqueFileUri(String directory, String name, String extension)
	{
		String baseName = name;
		name = baseName + extension;
		File file = new File(directory, name);
		int counter = 0;

		while (file.exists())
		{
			counter++;
			name = baseName + counter + extension;
			file = new File(directory, name);
		}

		return "file://" + directory + File.separator + name;
	}

	/**
	 * Returns a file Uri for the new copy, or null when the index has no asset path or the copy
	 * failed.
	 */
	private Uri copyPhotoToStorage(int index, boolean forWallpaper)
	{
		// copy the photo to external (public) storage
		String photoAsset = getPhotoAssetPath(index);
		File contentFile = null;
		Uri contentLocation = null;

		if (photoAsset != "")
		{            // create a uri for the asset file
			Uri assetUri = Uri.parse(photoAsset);

			if (assetUri != null)
			{
				// file name, e.g. "wallpaper_640x480.jpg"
				String fileName = assetUri.getLastPathSegment();
				// Takes the text from the last dot onward, so "photo_01.jpg" yields ".jpg".
				String extension = fileName.substring(fileName.lastIndexOf("."));    // includes '.', e.g. ".jpg"

				// Wallpaper copies are renamed "wallpaper" plus the asset's extension, so repeated
				// copies become wallpaper.jpg, wallpaper1.jpg and so on; other copies keep the
				// asset's own file name.
				if (forWallpaper)
				{
					// set a nicer name
					if (fileName == null || "".equals(fileName))
					{
						fileName = "wallpaper";
						extension = ".jpg";
					}
					else
					{
						extension = fileName.substring(fileName.lastIndexOf("."));    // includes '.', e.g. ".jpg"
						fileName = "wallpaper";
					}
				}
				else
				{
					// set a nicer name
					if (fileName == null || "".equals(fileName))
					{
						fileName = "image";
						extension = ".jpg";
					}
				}

				// select base directory
				File baseDirectory;

				// From API 8 the public Pictures directory comes from the platform; on older
				// releases the same path is built under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					baseDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Pure Black Wallpaper UHD");
				}
				else
				{
					baseDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Pure Black Wallpaper UHD");
				}

				if (!baseDirectory.exists())
				{
					baseDirectory.mkdirs();
				}

				// get a filename that doesn't already exist
				String contentFileUri = baseDirectory.getAbsolutePath();

				if (contentFileUri != null)
				{
					contentFileUri = uniqueFileUri(contentFileUri, fileName, extension);
				}

				contentLocation = contentFileUri != null ? Uri.parse(contentFileUri) : null;
				// The File is rebuilt from the path part of the file Uri, which is the same
				// absolute path that uniqueFileUri produced.
				contentFile = contentLocation != null ? new File(contentLocation.getPath()) : null;

				if (contentFile != null)
				{
					// copy asset to file
					try
					{
						// openFd works only on assets stored uncompressed in the package;
						// otherwise it throws an IOException, which is handled by the catch below.
						copyAssetToFile(getResources().getAssets().openFd(photoAsset), contentFile);

						// scan the file so it gets picked up?
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentLocation));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// Removes any partly written file and returns null so that callers do not
						// register or offer an incomplete image.
						contentFile.delete();
						contentLocation = null;
					}
				}
			}
		}

		return contentLocation;
	}

	/**
	 * Copies the asset in 8 KB chunks, closes both streams in the finally block and rethrows any
	 * IOException to the caller after printing it.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFDesc, File destFile) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(assetFDesc.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));

			// read returns -1 at the end of the stream; each pass writes only the noRead bytes
			// actually filled, so the last short chunk is not padded.
			for (int noRead; (noRead = in.read(buffer)) != -1; )
			{
				out.write(buffer, 0, noRead);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Returns a chooser wrapping an ACTION_SEND intent, or null when sharing is disabled or the
	 * index maps to no asset.
	 */
	private Intent createShareIntent(int index)
	{
		Intent shareIntent = null;

		if (canShare)
		{
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");

			// create the content provider URI from the relative asset path
			String photoAsset = getPhotoAssetPath(index);

			if (photoAsset != "")
			{
				// The asset path becomes the path of a URI on this app's file asset provider,
				// through which the receiving app reads the packaged image.
				Uri providerUri = Uri.parse("content://com.mivorio.dev733677.app831251.provider.FileAssetProvider/" + photoAsset);
				shareIntent.putExtra(Intent.EXTRA_STREAM, providerUri);
			}
			else
			{
				shareIntent = null;
			}
		}

		if (shareIntent != null)
		{
			shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
		}

		return shareIntent;
	}

	/**
	 * For index 0 with photoFiles[0] "a.jpg" this returns
	 * "Gallery161211/gallery_831251_733677_161211/a.jpg"; a negative or too-large index returns
	 * "".
	 */
	private String getPhotoAssetPath(int index)
	{
		final String[] photoFiles = getResources().getStringArray(R.array.Gallery161211_photo_files);

		if (index >= 0 && index < photoFiles.length && photoFiles[index] != "")
		{
			return ("Gallery161211/" + "gallery_831251_733677_161211" + "/" + photoFiles[index]);
		}

		return "";
	}

	private void setPhotoAsWallpaper(int index)
	{
		if (canSetWallpaper)
		{
			// Before API 9, unless the device check reports its own wallpaper activity, the asset
			// is streamed directly into WallpaperManager.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !NookDevice.usesNookWallpaperActivity())
			{
				// set the wallpaper directly from the asset
				String photoAsset = getPhotoAssetPath(index);

				if (photoAsset != "")
				{
					try
					{
						// Set before setStream so that the wallpaper-changed broadcast this call
						// produces finds the flag already true.
						wallpaperPending = true;
						InputStream photoStream = getResources().getAssets().open(photoAsset);
						try
						{
							WallpaperManager.getInstance(this).setStream(photoStream);
						}
						finally
						{
							photoStream.close();
						}
					}
					catch (IOException e)
					{
						// Reset on failure so that a later, unrelated wallpaper change does not
						// show the success toast.
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				if (canSetWallpaper)
				{
					// copy the photo to external (public) storage
					String photoAsset = getPhotoAssetPath(index);
					File contentFile = null;
					Uri contentLocation = null;

					if (photoAsset != "")
					{
						// canSetWallpaper is true on this path, so the copy is named as a
						// wallpaper.
						contentLocation = copyPhotoToStorage(index, canSetWallpaper);
						contentFile = contentLocation != null ? new File(contentLocation.getPath()) : null;
					}

					// create a media store content URI
					Uri mediaStoreUri = null;

					if (contentFile != null)
					{
						String contentFilePath = contentFile.getAbsolutePath();
						ContentResolver cr = getContentResolver();
						// Looks for an existing media store row with the same file path so that
						// its _ID can be reused instead of inserting a duplicate row.
						Cursor contentCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
							MediaStore.MediaColumns._ID
						}, MediaStore.Images.Media.DATA + "=? ", new String[]{
							contentFilePath
						}, null);

						if (contentCursor != null && contentCursor.moveToFirst())
						{
							// Already contains the file, return content URI
							mediaStoreUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(contentCursor.getInt(contentCursor
								.getColumnIndex(MediaStore.MediaColumns._ID))));
						}
						else if (contentFile.exists())
						{
							// Add the image to the system image provider so we can insert our custom data.
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, contentFilePath);
							// When no row exists, a new row is inserted with only the file path;
							// the returned content URI is what the chooser receives.
							mediaStoreUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}

						if (contentCursor != null)
						{
							contentCursor.close();
						}
					}

					if (mediaStoreUri != null)
					{
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(mediaStoreUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

						intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try
						{
							startActivity(intent);
						}
						catch (ActivityNotFoundException e)
						{
							// Runs when no activity handles the chooser: the device-specific
							// wallpaper activity is tried first, otherwise the asset is streamed
							// directly as in the older-release branch.
							boolean isNook = NookDevice.usesNookWallpaperActivity() || NookDevice.usesSystemWallpaperActivity();

							if (isNook)
							{
								if (this != null)
								{
									// fall back to NOOK activity to set wallpaper
									Intent nookIntent = new Intent();

									// The device check chooses between a device-specific action
									// and the standard ACTION_SET_WALLPAPER.
									if (NookDevice.usesNookWallpaperActivity())
									{
										nookIntent.setAction("com.bn.nook.CHANGE_WALLPAPER");
									}
									else if (NookDevice.usesSystemWallpaperActivity())
									{
										nookIntent.setAction(Intent.ACTION_SET_WALLPAPER);
									}

									try
									{
										startActivity(nookIntent);
									}
									catch (ActivityNotFoundException ane)
									{
										// fail
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							else
							{
								// fall back to setting the wallpaper directly from the asset
								try
								{
									if (photoAsset != "")
									{
										try
										{
											// Set before streaming for the same reason as in the
											// older-release branch, so the broadcast's success
											// toast is shown.
											wallpaperPending = true;
											InputStream photoStream = getResources().getAssets().open(photoAsset);
											try
											{
												WallpaperManager.getInstance(this).setStream(photoStream);
											}
											finally
											{
												photoStream.close();
											}
										}
										catch (IOException ioe)
										{
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException npe)
								{
									// ignored
								}
							}
						}
					}
				}
			}
		}
	}

	private class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Wallpaper changes made outside this activity leave the flag false, so no toast
			// appears for them.
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * FragmentStatePagerAdapter creates each page through getItem; instantiateItem and destroyItem
	 * also keep a position-to-fragment map that the caption toggle reads.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Values are weak references, so an entry can read as null once its fragment has been
		 * destroyed or collected.
		 */
		Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment result = null;
			Resources resources = getResources();

			if (resources != null)
			{
				final String[] photoFiles = resources.getStringArray(R.array.Gallery161211_photo_files);
				final String[] photoTitles = resources.getStringArray(R.array.Gallery161211_photo_titles);
				final String[] photoCaptions = resources.getStringArray(R.array.Gallery161211_photo_captions);

				if (photoFiles != null && photoTitles != null && photoCaptions != null)
				{
					// The titles and captions arrays need at least as many entries as the files
					// array, because getCount counts only the files array.
					result = PhotoViewerFragment.newInstance("Gallery161211/gallery_831251_733677_161211" + "/" + photoFiles[position],
							photoTitles[position],
							photoCaptions[position],
							captionState,
							photoLoader);
				}
			}

			return result;
		}

		@Override
		public int getCount()
		{
			Resources resources = getResources();
			final String[] photoFiles = resources.getStringArray(R.array.Gallery161211_photo_files);
			return photoFiles.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass returns the fragment already attached at this position or calls
			// getItem to create one.
			Object item = super.instantiateItem(container, position);

			// Keep weak references to the instantiated fragments so they can be looked up by position
			// without keeping them from being garbage collected.
			if (item != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment)item;

				if (fragment != null)
				{
					WeakReference<Fragment> reference = pageFragments.get(position);

					if (reference != null)
					{
						// Clears the old reference before replacing it, so each position holds at
						// most one live entry.
						reference.clear();
					}

					pageFragments.put(position, new WeakReference<Fragment>(fragment));
				}
			}

			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// clear our reference to the fragment
			super.destroyItem(container, position, object);
			// The map entry stays but its reference is cleared, so later lookups for this position
			// get null from get().
			WeakReference<Fragment> reference = pageFragments.get(position);

			if (reference != null)
			{
				reference.clear();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Defaults to true when the key is missing from the bundle.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		// Without saved state, the default decides whether captions start shown.
		captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabledByDefault;

		photoLoader = PhotoLoader.getInstance(this);
		IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(wallpaperReceiver, receiverFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);

		// Converts 16 dp to pixels for the current display, e.g. 32 px at density 2.0, as the gap
		// between pages.
		float pageMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin((int)pageMargin);
		pager.setAdapter(pagerAdapter);

		// Routes page selection and scrolling to this activity so that each page that comes into
		// view receives the current caption state.
		pager.setOnPageChangeListener(this);

		if (hasRestoreIndex)
		{
			// a restore index may be passed as an extra in the launch intent
			Bundle extras = getIntent().getExtras();
			// -1 means no extra was supplied, and the pager is then left on its first page.
			int restoreIndex = extras != null ? extras.getInt("index_position", -1) : -1;

			if (restoreIndex != -1)
			{
				pager.setCurrentItem(restoreIndex,
						false /* flag to indicate if the pager should be animated as it scrolls */
				);
			}
		}

		findViewById(R.id.contentAdLayout);
		AdLoader.load();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (outState != null)
		{
			// Saved under "CaptionState", the key that both onCreate and onRestoreInstanceState
			// read back.
			outState.putBoolean("CaptionState", captionState);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		// remove features that we don't want
		if (menu != null)
		{
			// The captions item is dropped when captions are not enabled by default, and the
			// wallpaper item is dropped when wallpaper setting is blocked.
			if (!captionsEnabledByDefault)
			{
				menu.removeItem(R.id.captions);
			}

			if (!canSetWallpaper)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (canShare)
		{
			// add a separate item for sharing so the user can access it directly without opening generic overflow menu
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null)
			{
				// SHOW_AS_ACTION_ALWAYS places the share icon on the action bar instead of in the
				// overflow menu.
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			// write external storage request
			case 2:
			{
				// grantResults is empty when the request is cancelled, so the length check must
				// come before reading the first element.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// permission was granted, yay! Do the task you need to do.
					setPhotoAsWallpaper(pager.getCurrentItem());
				}
				break;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.set_as_wallpaper:
				// The wallpaper action always goes through the storage permission flow first,
				// because it may write a copy to public storage.
				requestWallpaperPermission();
				return true;

			case R.id.share:
				startActivity(createShareIntent(pager.getCurrentItem()));
				return true;

			case R.id.captions:
				// toggle the captions
				captionState = !captionState;

				int position = pager.getCurrentItem();
				applyFragmentState(position, captionState, true);

				// Reads the weak-reference map instead of calling instantiateItem, so pages that
				// do not yet exist are not created; they pick up captionState when getItem builds
				// them.
				for (int i = 0; i < pagerAdapter.getCount(); i++)
				{
					// don't call the instantiate function as it creates them
					WeakReference<Fragment> reference = pagerAdapter.pageFragments.get(i);
					PhotoViewerFragment fragment = (PhotoViewerFragment)(reference != null ? reference.get() : null);

					// set fragments that are not the active one and already instantiated
					if (i != position && fragment != null)
					{
						fragment.setCaptionState(captionState, false);
					}
				}

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean handled = true;
		int position = pager.getCurrentItem();

		if (position != -1)
		{
			// Group ids match those added in onCreateContextMenu: 1 for wallpaper and 3 for share;
			// group 2 has no item and is simply consumed.
			switch (item.getGroupId())
			{
				case 3:
					if (canShare)
					{
						Intent shareIntent = createShareIntent(position);
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;

				case 1:
					if (canSetWallpaper)
					{
						requestWallpaperPermission();
					}
					break;

				case 2:
					break;

				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (canSetWallpaper)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (canShare)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public void onPageSelected(int position)
	{
		// Clears the pager's currentPhotoView before applying the caption state to the page.
		pager.currentPhotoView = null;
		applyFragmentState(position, captionState, false);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// make sure we set it for the current item and most likely
		// the one on the right because we can't tell for sure which
		// one showed up if it's changing quickly
		applyFragmentState(position, captionState, false);
		// On the last page position + 1 equals getCount, and the bounds check in
		// applyFragmentState skips it.
		applyFragmentState(position + 1, captionState, false);
	}

	private void applyFragmentState(int position, boolean captionState, boolean isUserSetState)
	{
		// Rejects out-of-range positions, which onPageScrolled passes for the page after the last
		// one.
		if (0 <= position && position < pagerAdapter.getCount())
		{
			// This instantiates the fragment if it does not already exist (i.e. if it has not been instantiated by the
			// view pager yet). The page adapter only holds weak references to the fragments, so they still get
			// garbage collected.
			Object object = pagerAdapter.instantiateItem(pager, position);

			if (object != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment)object;

				if (fragment != null)
				{
					fragment.setCaptionState(captionState, isUserSetState);
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public String[] getActivityClassNames()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Sets the wallpaper at once if the permission is already granted; otherwise it shows a
	 * rationale dialog or requests the permission directly, and the result arrives in
	 * onRequestPermissionsResult case 2.
	 */
	private void requestWallpaperPermission()
	{
		// request code for the write external storage permission
		permissionRequestCode = 2;

		// request permission if we need it
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// show an explanation to the user
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Only the positive button requests the permission; cancel just closes the
						// dialog without any request.
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery161211.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
								break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message);
				builder.setPositiveButton(android.R.string.ok, listener);
				builder.setNegativeButton(android.R.string.cancel, listener);
				builder.create().show();
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					permissionRequestCode);
			}
		}
		else
		{
			// Permission already granted.
			setPhotoAsWallpaper(pager.getCurrentItem());
		}
	}
}
