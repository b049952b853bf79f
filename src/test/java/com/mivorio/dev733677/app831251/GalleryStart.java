package com.mivorio.dev733677.app831251;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: launches what the manifest names as the launcher,
 * prints the title and caption of the page shown and writes target/gallery.png. Run by the
 * README's start command; a plain test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryStart
{
	@Test
	public void start() throws Exception
	{
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> activityClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();

		for (int i = 0; i < 20; i++)
		{
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}

		PhotoViewPager pager = activity.findViewById(R.id.pager);
		View page = ((Gallery161211)activity).pagerAdapter.pageFragments.get(pager.getCurrentItem()).get().getView();
		System.out.println(activity.getTitle());
		System.out.println(((TextView)page.findViewById(R.id.title)).getText());
		System.out.println(((TextView)page.findViewById(R.id.caption)).getText());

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/gallery.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/gallery.png");
	}
}
