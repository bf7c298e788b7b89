package ir.syvelio.book_maker;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Saves a book's files to a zip and brings them back. Failures are logged, not thrown: the
 * callers check for the written files afterwards.
 */
public class ZipManager {

	/** Writes each existing file under its own name; a missing one is left out. */
	public void zip(String[] files, String zipFile) {
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
			for (String path : files) {
				File file = new File(path);
				if (!file.exists())
					continue;
				out.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				MainActivity.copy(in, out);
				in.close();
				out.closeEntry();
			}
			out.close();
		} catch (IOException e) {
			Log.e("ZipManager", "zip " + zipFile, e);
		}
	}

	/** Writes each entry of the zip into targetDir, which is made when missing. */
	public void unzip(String zipFile, String targetDir) {
		try {
			new File(targetDir).mkdirs();
			ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				FileOutputStream out = new FileOutputStream(new File(targetDir, entry.getName()));
				MainActivity.copy(in, out);
				out.close();
			}
			in.close();
		} catch (IOException e) {
			Log.e("ZipManager", "unzip " + zipFile, e);
		}
	}
}
