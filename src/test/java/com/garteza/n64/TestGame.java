package com.garteza.n64;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared by the game screen, game menu and settings tests: a made-up ROM, BluezIME on the
 * device, the game screen started as Android starts it, and what reached the emulator, read back
 * from a saved state.
 */
public final class TestGame
{
	/** AppDirectories keeps the first test's folder for the whole run, so each test names its own ROM. */
	public static File rom(String name, int crc2, int country) throws IOException
	{
		AppDirectories.getBaseDir().mkdirs();
		byte[] b = new byte[64];
		ByteBuffer.wrap(b).putInt(0x80371240).putInt(0x10, 0x4E363420).putInt(0x14, crc2);
		b[0x3E] = (byte)country;
		System.arraycopy(String.format("%-20s", name).getBytes(), 0, b, 0x20, 20);
		File rom = new File(AppDirectories.getBaseDir(), name + ".z64");
		Files.write(rom.toPath(), b);
		return rom;
	}

	/** As if the BluezIME app were on the device. */
	static void installBluezIme()
	{
		PackageInfo info = new PackageInfo();
		info.packageName = "com.hexad.bluezime";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	public static ActivityController<EmulatorActivity> start(File rom)
	{
		return Robolectric.buildActivity(EmulatorActivity.class,
			new Intent(Intent.ACTION_VIEW, Uri.fromFile(rom))).setup();
	}

	public static List<String> state() throws IOException
	{
		File file = File.createTempFile("state", null);
		Emulator.getInstance().saveState(file.getPath());
		return Files.readAllLines(file.toPath());
	}
}
