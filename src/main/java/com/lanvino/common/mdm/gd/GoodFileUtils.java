/*
 * Copies a container file out to a plain file path with a buffered stream loop.
 */
package com.lanvino.common.mdm.gd;

import android.content.Context;

import com.lanvino.common.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the Good Dynamics secure container.
 */
public final class GoodFileUtils {
	private static final String TAG = "GoodFileUtils";

	private GoodFileUtils() {
	}

	/**
	 * Writes a plain copy of a container file to destinationPath. Without the GD library the
	 * container file is not encrypted, so the copy is byte for byte.
	 */
	public static void decryptGoodFile(Context context, File source, String destinationPath) {
		// try-with-resources closes both streams, the output first, even when the copy fails;
		// opening the output creates the destination or truncates it.
		try (InputStream in = new FileInputStream(source);
			 OutputStream out = new FileOutputStream(destinationPath)) {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop; with an 8192-byte
			// buffer it does not return 0.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// Errors are logged and not rethrown; after an error midway the destination keeps
			// whatever was written before it.
			Log.e(TAG, "decryptGoodFile: could not copy " + source, e);
		}
	}
}
