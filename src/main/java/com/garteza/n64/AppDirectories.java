package com.garteza.n64;

import android.os.Environment;

import java.io.File;

/**
 * Provides paths of directories used by the emulator for file storage.
 */
public class AppDirectories
{
	/**
	 * A dot-prefixed folder at the root of external storage. The path is fixed once, when the
	 * class loads.
	 */
	private static File baseDir = new File(Environment.getExternalStorageDirectory(), ".n64oid/");

	static
	{
		// Create the base directory just in case it doesn't exist.
		baseDir.mkdir();
	}

	/**
	 * Returns the base directory used by the emulator for all file storage.
	 *
	 * @return The base directory used by the emulator for all file storage.
	 */
	public static File getBaseDir()
	{
		return baseDir;
	} // getBaseDir

	/**
	 * Returns the full path of a subdirectory.  The directory is created if it doesn't already exist.
	 *
	 * @param subDirName The name of the subdirectory.
	 * @return The full path of a subdirectory.
	 */
	public static File getSubDir(String subDirName)
	{
		File subDir = new File(baseDir, subDirName);
		// mkdir creates a single level, so this relies on baseDir existing. The outcome is not
		// checked.
		subDir.mkdir();
		return subDir;
	} // getSubDir

	/**
	 * Returns the path where files shared by the user are stored.
	 *
	 * @return The path where files shared by the user are stored.
	 */
	public static File getShareDir()
	{
		return getSubDir("share");
	} // getShareDir

	/**
	 * Returns the path where the emulator's save files are stored.
	 *
	 * @return The path where the emulator's save files are stored.
	 */
	public static File getSaveDir()
	{
		return getSubDir("save");
	} // getSaveDir

	/**
	 * Returns the path where the emulator's saved settings are stored.
	 *
	 * @return The path where the emulator's saved settings are stored.
	 */
	public static File getConfigDir()
	{
		return getSubDir("config");
	} // getConfigDir
} // AppDirectories
