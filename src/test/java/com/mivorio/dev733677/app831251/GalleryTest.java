/*
 * Drives the gallery activity under Robolectric with native graphics. Each test starts it through
 * launch(), which keeps the controller for recreation and then pumps the main looper so Glide's
 * decodes reach the views. Pages are read through the activity's pager adapter fragments. Shared
 * files, copied files and wallpaper data are compared byte for byte with the bundled photo assets.
 * Long-press menus are read from the latest dialog shown.
 */
package com.mivorio.dev733677.app831251;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest
{
	private ActivityController<Gallery161211> controller;

	private Gallery161211 launch()
	{
		// setup() takes the activity through create, start and resume; the controller is kept so
		// togglesTheCaptions can recreate this same activity.
		controller = Robolectric.buildActivity(Gallery161211.class, new Intent(Intent.ACTION_MAIN)).setup();
		idle();
		return controller.get();
	}

	/** Glide decodes on its own threads. */
	private static void idle()
	{
		// Ten rounds of idle plus 30 ms, about 300 ms in all, so results posted back from Glide's
		// worker threads get run on the main looper.
		for (int i = 0; i < 10; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(30);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	private static View page(Gallery161211 activity, int position)
	{
		// Goes through the adapter's stored fragment for that position, so the page must already
		// have been created; getView is null once the fragment's view is destroyed.
		return activity.pagerAdapter.pageFragments.get(position).get().getView();
	}

	private static String text(View page, int id)
	{
		return ((TextView)page.findViewById(id)).getText().toString();
	}

	private static byte[] read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Copies chunks until read returns -1 at end of stream, then closes the stream, so callers
		// hand it over.
		for (int n; (n = in.read(buffer)) != -1; )
		{
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static byte[] asset(Gallery161211 activity, String name) throws IOException
	{
		// Folder of the gallery's bundled photos inside the assets; red.jpg backs page 0 and
		// green.jpg page 1.
		return read(activity.getAssets().open("Gallery161211/gallery_831251_733677_161211/" + name));
	}

	/** The long-press menu of the page shown. */
	private static ListView longPressPhoto(Gallery161211 activity)
	{
		// performLongClick is true only when a listener handles it, here the context menu the page
		// registered; Robolectric then shows that menu as an AlertDialog list.
		assertTrue(page(activity, activity.pager.getCurrentItem()).findViewById(R.id.photo).performLongClick());
		return ((AlertDialog)ShadowDialog.getLatestDialog()).getListView();
	}

	@Test
	public void browsesThePhotos()
	{
		Gallery161211 activity = launch();
		View page = page(activity, 0);
		assertEquals("Red", text(page, R.id.title));
		assertEquals("A red placeholder photo", text(page, R.id.caption));

		// The centre pixel of Glide's bitmap must be mostly red, which matches the Red title of
		// page 0.
		Bitmap photo = ((GlideBitmapDrawable)((ImageView)page.findViewById(R.id.photo)).getDrawable()).getBitmap();
		assertEquals(Bitmap.Config.ARGB_8888, photo.getConfig());
		int pixel = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
		assertTrue(Color.red(pixel) > 150 && Color.green(pixel) < 100 && Color.blue(pixel) < 100);

		// Moving to position 1 creates the next page, and idle lets Glide fill it before its title
		// is read.
		activity.pager.setCurrentItem(1);
		idle();
		assertEquals("Green", text(page(activity, activity.pager.getCurrentItem()), R.id.title));

		// Home finishes the activity through MivorioActivity's onOptionsItemSelected.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sharesThePhoto() throws IOException
	{
		Gallery161211 activity = launch();
		activity.pager.setCurrentItem(1);
		idle();

		shadowOf(activity).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared URI must resolve through the content resolver to exactly the bytes of
		// green.jpg, page 1's photo.
		assertArrayEquals(asset(activity, "green.jpg"), read(activity.getContentResolver().openInputStream(stream)));

		ListView menu = longPressPhoto(activity);
		// Two entries while the wallpaper is allowed; leavesOutWallpaperWhereBlocked expects only
		// one.
		assertEquals(2, menu.getCount());
		assertEquals("Set as wallpaper", menu.getAdapter().getItem(0).toString());
		assertEquals("Share", menu.getAdapter().getItem(1).toString());
		// Position 1 is Share, which must start a chooser carrying the same stream URI as the
		// options menu item.
		menu.performItemClick(null, 1, 1);
		Intent fromMenu = shadowOf(activity).getNextStartedActivity();
		assertEquals(stream, ((Intent)fromMenu.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Test
	public void setsThePhotoAsWallpaper() throws IOException
	{
		// Granted up front, so the menu item copies the photo and starts the chooser with no
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		Gallery161211 activity = launch();
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);

		// Page 0's photo is copied under the public Pictures folder before the chooser starts.
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pure Black Wallpaper UHD/wallpaper.jpg");
		assertArrayEquals(asset(activity, "red.jpg"), Files.readAllBytes(copy.toPath()));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("image/*", attach.getType());
		// The attach intent points at a MediaStore images row, not at the file path.
		assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
	}

	/** Robolectric's own shadow of WallpaperManager can't load on SDK 35. */
	@Implements(WallpaperManager.class)
	public static class RecordingWallpaperManager
	{
		/**
		 * Static so the test body can read what setStream received; it stays null until that call.
		 */
		static byte[] wallpaper;

		@Implementation
		protected void setStream(InputStream stream) throws IOException
		{
			wallpaper = read(stream);
		}
	}

	@Test
	@Config(shadows = RecordingWallpaperManager.class)
	public void wallpaperPermissionAndFallback() throws IOException
	{
		Gallery161211 activity = launch();
		// With a rationale due, the menu item first shows an explanation dialog, and its positive
		// button leads to the permission request.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		((android.support.v7.app.AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Request code 2 is the activity's storage request; the denied and granted results below
		// are delivered with it.
		assertEquals(2, request.requestCode);
		assertArrayEquals(STORAGE, request.requestedPermissions);
		// Drains one started activity, so the check after the denial sees only activity started by
		// that result.
		shadowOf(activity).getNextStartedActivity();

		activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
		// A denial starts nothing and writes no wallpaper.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(RecordingWallpaperManager.wallpaper);

		// nothing takes ACTION_ATTACH_DATA
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// After a grant with no handler for the attach intent, the photo must reach
		// WallpaperManager.setStream, recorded by the shadow above.
		activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
		assertArrayEquals(asset(activity, "red.jpg"), RecordingWallpaperManager.wallpaper);
		// The success toast answers the wallpaper-changed broadcast, which the test sends itself.
		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle();
		assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavesOutWallpaperWhereBlocked()
	{
		// An Amazon maker with a KF model makes DeviceSupport.isWallpaperBlocked true, so the
		// options item is missing and the long-press menu has one entry.
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("KFTT");
		Gallery161211 activity = launch();
		assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.set_as_wallpaper));
		assertEquals(1, longPressPhoto(activity).getCount());
	}

	private static int captionVisibility(Gallery161211 activity, int position)
	{
		return page(activity, position).findViewById(R.id.caption_block).getVisibility();
	}

	@Test
	public void togglesTheCaptions()
	{
		Gallery161211 activity = launch();
		// One toggle hides the caption on every page built so far, the shown page 0 and its
		// neighbour 1.
		shadowOf(activity).clickMenuItem(R.id.captions);
		assertEquals(View.GONE, captionVisibility(activity, 0));
		assertEquals(View.GONE, captionVisibility(activity, 1));

		// Recreation rebuilds the fragments from saved state; the hidden caption survives because
		// setCaptionState stored it in each fragment's arguments.
		controller.recreate();
		idle();
		activity = controller.get();
		assertEquals(View.GONE, captionVisibility(activity, 0));

		// A second toggle on the recreated activity shows the captions again.
		shadowOf(activity).clickMenuItem(R.id.captions);
		assertEquals(View.VISIBLE, captionVisibility(activity, 0));
	}
}
