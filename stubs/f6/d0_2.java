// Stand-in for ExoPlayer's ParsableBitArray (ExoPlayer is not served by Maven Central): reads a
// byte array bit by bit, most significant bit first, up to a byte limit.
package f6;

import java.nio.charset.Charset;

public final class d0_2 {

    private final byte[] data;
    private final int limit;
    private int bitPosition;

    public d0_2(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
    }

    /** Reads numBits (at most 32) as an unsigned value. */
    public int h(int numBits) {
        // The bound is checked before any bit is read, so a read past the limit throws and leaves
        // the position unchanged; ExoPlayer's ParsableBitArray reads and moves first, then checks.
        check(bitPosition + numBits);
        int value = 0;
        for (int i = 0; i < numBits; i++, bitPosition++) {
            value = (value << 1) | ((data[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1);
        }
        return value;
    }

    /** Skips numBits bits. */
    public void r(int numBits) {
        p(bitPosition + numBits);
    }

    /** Skips numBytes bytes; the position must be at a byte boundary. */
    public void s(int numBytes) {
        checkByteAligned();
        p(bitPosition + 8 * numBytes);
    }

    /** Returns the byte position; the position must be at a byte boundary. */
    public int d() {
        checkByteAligned();
        return bitPosition >> 3;
    }

    /** Moves to a bit position. */
    public void p(int position) {
        check(position);
        bitPosition = position;
    }

    /** Reads length bytes as a string; the position must be at a byte boundary. */
    public String l(int length, Charset charset) {
        int offset = d();
        s(length);
        return new String(data, offset, length, charset);
    }

    private void check(int position) {
        if (position < 0 || position > 8 * limit) {
            throw new IllegalStateException("Bit position " + position + " outside " + limit + " bytes");
        }
    }

    private void checkByteAligned() {
        if ((bitPosition & 7) != 0) {
            throw new IllegalStateException("Not at a byte boundary");
        }
    }
}
