/*
 * Starts the app and lets it settle on the main screen, then prints every visible text and renders
 * the decor view into a PNG image. Drawing uses native graphics mode, so the picture is real
 * pixels and not a shadow placeholder.
 */
package com.lanrovia.gxclz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the host does (README: mvn -B test -Dtest=StartApp): the stand-ins, the splash
 * screen from the manifest, the clock past the splash; prints the main screen's texts and writes
 * target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity main = startApp();
		settle();
		View root = main.getWindow().getDecorView();
		System.out.println("Screen: " + main.getClass().getSimpleName());
		for (String text : texts(root)) {
			System.out.println("  " + text);
		}
		// Measuring with EXACTLY specs and then laying out gives the decor view a fixed 480 by 800
		// size, matching the bitmap it is drawn into.
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory of the test run.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
