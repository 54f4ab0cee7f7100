package com.Dalsavik.fishtrace;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start command (see README): opens MainActivity as the launcher does, with the database.db
 * (and settings.db beside it, if any) given by -Dfishtrace.database, prints what the screen shows
 * and saves it as a PNG. "${files}" in the database stands for the app's files folder, into whose
 * original/ folder the other files beside the database are copied. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
		String database = System.getProperty("fishtrace.database", "src/test/resources/sample/database.db");
		if (!database.isEmpty()) {
			File db = new File(database).getAbsoluteFile();
			new File(filesDir, "original").mkdirs();
			for (File f : db.getParentFile().listFiles()) {
				File target = f.getName().endsWith(".db") ? new File(filesDir, f.getName()) : new File(filesDir, "original/" + f.getName());
				String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
				Files.write(target.toPath(), text.replace("${files}", filesDir.getPath()).getBytes(StandardCharsets.ISO_8859_1));
			}
		}

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The drawer opens by itself on a first start; close it as a user would, to see the list
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Title: " + activity.getActionBar().getTitle());
		ListView list = activity.findViewById(R.id.lstView1);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("Row " + (i + 1) + ": " + ((TextView) row.findViewById(R.id.txt_title)).getText()
					+ " | " + ((TextView) row.findViewById(R.id.txt_subtitle)).getText().toString().replace("\n", " | "));
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as " + png);
	}
}
