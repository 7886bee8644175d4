/*
 * Discards written bytes and only tallies how many there were, so a caller can learn an encoded
 * size without buffering the data.
 */
package app.encoding;

import java.io.OutputStream;

final class CountingOutputStream extends OutputStream {
	private long byteCount;

	CountingOutputStream() {
		byteCount = 0;
	}

	@Override
	public void write(int theByte) {
		++byteCount;
	}

	@Override
	public void write(byte[] bytes) {
		byteCount += bytes.length;
	}

	@Override
	public void write(byte[] bytes, int off, int len) {
		// The off + len < 0 test catches int overflow of the sum.
		if (off < 0 || off > bytes.length || len < 0 ||
				off + len > bytes.length || off + len < 0) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return;
		}
		byteCount += len;
	}

	long getByteCount() {
		return byteCount;
	}
}
