package com.mivorio.dev733677.app831251;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest
{
	private ActivityController<Gallery161211> controller;

	private Gallery161211 launch()
	{
		controller = Robolectric.buildActivity(Gallery161211.class, new Intent(Intent.ACTION_MAIN)).setup();
		idle();
		return controller.get();
	}

	/** Glide decodes on its own threads. */
	private static void idle()
	{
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
		for (int n; (n = in.read(buffer)) != -1; )
		{
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static byte[] asset(Gallery161211 activity, String name) throws IOException
	{
		return read(activity.getAssets().open("Gallery161211/gallery_831251_733677_161211/" + name));
	}

	/** The long-press menu of the page shown. */
	private static ListView longPressPhoto(Gallery161211 activity)
	{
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

		Bitmap photo = ((GlideBitmapDrawable)((ImageView)page.findViewById(R.id.photo)).getDrawable()).getBitmap();
		assertEquals(Bitmap.Config.ARGB_8888, photo.getConfig());
		int pixel = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
		assertTrue(Color.red(pixel) > 150 && Color.green(pixel) < 100 && Color.blue(pixel) < 100);

		activity.pager.setCurrentItem(1);
		idle();
		assertEquals("Green", text(page(activity, activity.pager.getCurrentItem()), R.id.title));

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
		assertArrayEquals(asset(activity, "green.jpg"), read(activity.getContentResolver().openInputStream(stream)));

		ListView menu = longPressPhoto(activity);
		assertEquals(2, menu.getCount());
		assertEquals("Set as wallpaper", menu.getAdapter().getItem(0).toString());
		assertEquals("Share", menu.getAdapter().getItem(1).toString());
		menu.performItemClick(null, 1, 1);
		Intent fromMenu = shadowOf(activity).getNextStartedActivity();
		assertEquals(stream, ((Intent)fromMenu.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
