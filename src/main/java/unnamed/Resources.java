package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the game's data tables from the jar.
 */
final class Resources {

	// A missing or unreadable resource throws, and the loading phase that asked for it fails.
	public static byte[] loadBytes(String path) {
		InputStream in = Resources.class.getResourceAsStream(path);
		if (in == null) throw new IllegalStateException(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int n;
			// read gives -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(path);
		}
	}

	// 16-bit values, big-endian unless littleEndian
	public static short[] loadShorts(String path, boolean littleEndian) {
		byte[] bytes = loadBytes(path);
		// An odd last byte is left out.
		short[] values = new short[bytes.length >> 1];
		for (int i = 0; i < values.length; i++) {
			int hi = bytes[2 * i], lo = bytes[2 * i + 1];
			if (littleEndian) {
				hi = bytes[2 * i + 1];
				lo = bytes[2 * i];
			}
			// The high byte keeps its sign and the low byte is masked. Example: FF 38 gives -200.
			values[i] = (short) ((hi << 8) | (lo & 0xff));
		}
		return values;
	}
}
