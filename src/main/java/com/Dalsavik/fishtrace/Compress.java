/*
 * Packs a list of files into one zip archive, storing each file under its bare file name.
 * CreateZIP keeps its arguments in static fields that zip then reads, so zip works only after
 * CreateZIP has set them.
 */
package com.Dalsavik.fishtrace;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class Compress {
	private static final int BUFFER = 2048;
	private static String []_files;
	private static File _zipFile;

	/**
	 * False when the zip file could not be written completely.
	 */
	public static boolean CreateZIP(String[] files, File zipFile)
	{
		_files = files;
		_zipFile = zipFile;

		return zip();
	}

	private static boolean zip()
	{
		try
		{
			BufferedInputStream origin = null;
			FileOutputStream dest = new FileOutputStream(_zipFile);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			byte data[] = new byte[BUFFER];

			for (int i = 0; i < _files.length; i++)
			{
				File onlyfile = new File(_files[i]);
				// A path that does not exist is skipped without any error or log entry.
				if (onlyfile.exists()) {
					FileInputStream fi = new FileInputStream(_files[i]);
					origin = new BufferedInputStream(fi, BUFFER);

					try {
						// Two inputs with the same file name give a duplicate entry; the
						// ZipException is logged, that file is left out and the remaining files
						// are still added.
						ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1)); // only add filename, but no path!
						entry.setSize(onlyfile.length());
						out.putNextEntry(entry);
						int count;

						while ((count = origin.read(data, 0, BUFFER)) != -1) {
							out.write(data, 0, count);
						}
					} catch (ZipException e) {
						Log.e("Error", "General Exception in ZIP1!", e);
					}
					origin.close();
				}
			}

			out.flush();
			out.close();
		}
		catch (Exception e)
		{
			// Any other failure, such as the output file not opening, ends the work and makes
			// CreateZIP return false.
			Log.e("Error", "General Exception in ZIP2!", e);
			return false;
		}
		return true;
	}
}
