package com.ralrevik.smartpark;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RadioButton;

/**
 * The start command (README), not part of the plain test run: the app from its launcher against the
 * server replacement. Prints each screen it reaches with its texts and writes its picture to
 * target/screens/. A saved login can be given with -Dsmartpark.login=<loginid> (password 123456).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void start() throws IOException {
		String login = System.getProperty("smartpark.login", "");
		if (!login.isEmpty()) {
			MyApplication.sp.edit().putString("loginid", login).putString("password", com.ralrevik.smartpark.util.MD5tools.encryption(PASSWORD)).commit();
		}
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitUntil("the welcome ad", () -> ((android.widget.ImageView) welcome.findViewById(R.id.im_photo)).getDrawable() != null);
		show(welcome, "welcome");
		HomeActivity home = follow(HomeActivity.class, true);
		int[] tabs = { R.id.rb_function, R.id.rb_order, R.id.rb_notice, R.id.rb_setting };
		for (int i = 0; i < tabs.length; i++) {
			((RadioButton) home.findViewById(tabs[i])).performClick();
			advance(2000);
			waitUntil("answers", () -> true);
			show(home, "home-tab" + i);
		}
	}

	private static void show(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ")");
		for (String t : texts(root)) {
			System.out.println("   " + t);
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: target/screens/" + name + ".png");
	}
}
