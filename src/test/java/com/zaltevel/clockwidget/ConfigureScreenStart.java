/*
 * Plays a launcher's part under Robolectric. It places a widget, starts the configure activity
 * with that widget's id through its full lifecycle, draws the activity's decor view into an ARGB
 * bitmap, and writes the bitmap as a PNG. Native graphics mode makes the drawing produce real
 * pixels. The method asserts nothing; its output is the file and one console line.
 */
package com.zaltevel.clockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, run by the README's start command: does a launcher's part under Robolectric. It places
 * a new clock widget, opens its configure screen and writes that screen to target/configure-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigureScreenStart {

	@Test
	public void placeWidgetAndOpenConfigureScreen() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		int id = shadowOf(manager).createWidget(AnalogAppWidgetProvider.class, R.layout.widget);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WidgetConfigure screen = Robolectric.buildActivity(WidgetConfigure.class, configure).setup().get();

		View decor = screen.getWindow().getDecorView();
		// The bitmap is sized to the decor view as laid out by setup().
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target directory must already
		// exist or FileOutputStream throws. Try-with-resources closes the stream either way.
		try (FileOutputStream out = new FileOutputStream("target/configure-screen.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Widget " + id + " placed; configure screen written to target/configure-screen.png");
	}
}
