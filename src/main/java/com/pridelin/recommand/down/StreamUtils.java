package com.pridelin.recommand.down;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
	/**
	 * Copies until end of stream in 1024-byte chunks; a failed read or write is thrown, so a short
	 * copy is reported.
	 */
	public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
		byte[] data = new byte[1024];
		int count;
		while ((count = inputStream.read(data, 0, 1024)) != -1)
			outputStream.write(data, 0, count);
	}
}
