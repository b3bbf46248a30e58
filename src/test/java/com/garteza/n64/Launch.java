package com.garteza.n64;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: puts the ROM files of -Droms=DIR on the device's external storage, starts
 * MainActivity as the launcher does, and prints the screen's title and list rows. Kept out of
 * the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		storage.mkdirs();
		String roms = System.getProperty("roms", "");
		File[] files = roms.isEmpty() ? null : new File(roms).getAbsoluteFile().listFiles();
		if (files != null) {
			for (File rom : files) {
				if (rom.isFile())
					Files.copy(rom.toPath(), new File(storage, rom.getName()).toPath());
			}
		}

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

		System.out.println(activity.getTitle());
		ListAdapter rows = activity.getListAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			System.out.println("  " + rows.getItem(i));
	}
}
