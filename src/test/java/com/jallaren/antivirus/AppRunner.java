/*
 * Runs the app under Robolectric, starting with the splash and then following started-activity
 * intents for up to two more screens. For each screen, show prints the non-empty texts of visible
 * views in the decor tree, lays the tree out at 480 by 800 pixels and draws it into a PNG named
 * after the activity's simple class name.
 */
package com.jallaren.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays the host's part for the README's run command (mvn test -Dtest=AppRunner): starts the app
 * from its launcher activity, follows the screens it opens and prints the texts each one shows;
 * a PNG of each screen goes to target/screens. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	@Test
	public void run() throws Exception {
		AntiVirusSplash splash = Robolectric.buildActivity(AntiVirusSplash.class).setup().get();
		show("AntiVirusSplash", splash);
		Intent next = StartupTest.waitForSplash(splash);
		// At most two screens past the splash; the walk also stops when a screen starts nothing,
		// because getNextStartedActivity then returns null.
		for (int i = 0; i < 2 && next != null; i++) {
			// The screen is built from the started intent itself, so its extras reach the new
			// activity.
			Activity screen = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
					.setup().get();
			show(screen.getClass().getSimpleName(), screen);
			next = shadowOf(screen).getNextStartedActivity();
		}
	}

	private static void show(String name, Activity screen) throws Exception {
		System.out.println("== " + name);
		View root = screen.getWindow().getDecorView();
		print(root);
		// Measured and laid out at exactly the bitmap's size so the whole tree lands on the
		// 480x800 canvas.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// A screen class reached twice writes the same file, the later PNG replacing the earlier.
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void print(View view) {
		// An invisible or gone view hides its whole subtree from the output.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
