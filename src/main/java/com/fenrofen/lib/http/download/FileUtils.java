/*
 * Measures free space on the external storage volume and on the data partition through StatFs, and
 * picks a directory that can hold a file of a given size. The size-aware getStoragePath tries
 * mounted external storage first, falls back to the app's files directory, and returns null when
 * neither has room.
 */
package com.fenrofen.lib.http.download;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class FileUtils
{
	public static long getAvailableExternalMemorySize()
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The long getters exist only from API 18, so older releases read the int variants; the
		// product is still computed as a long.
		long blockSize = (Build.VERSION.SDK_INT >= 18) ? stat.getBlockSizeLong() : stat.getBlockSize();
		long availableBlocks = (Build.VERSION.SDK_INT >= 18) ? stat.getAvailableBlocksLong() : stat.getAvailableBlocks();

		return availableBlocks * blockSize;
	}

	public static long getAvailableInternalMemorySize()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		return availableBlocks * blockSize;
	}

	public static String getStoragePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isExternalStorageAvailable()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String getStoragePath(long size, Context ctx)
	{
		// Check External Storage
		if (isExternalStorageAvailable())
		{
			// Example: a 100 MB request with 80 MB free externally falls through to the internal
			// check.
			if (getAvailableExternalMemorySize() >= size)
				return Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		// Check Internal Storage
		if (getAvailableInternalMemorySize() >= size)
			return ctx.getFilesDir().getAbsolutePath();

		// No Space
		return null;
	}
}
