/*
 * Declares a buffered byte source that is both an okio Source and an NIO ReadableByteChannel, with
 * reads for byte arrays, strings, lines, fixed-width integers and all remaining content, plus
 * lookahead through indexOf and rangeEquals.
 */
package io.buffer;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;
import okio.Source;

public interface BufferedSource extends Source, ReadableByteChannel {
    Buffer buffer();

    boolean exhausted();

    String readUtf8Line();

    InputStream inputStream();

    /**
     * Reads of a given byte count or fixed-width value declare EOFException for when the source
     * ends before enough bytes arrive.
     */
    byte[] readByteArray(long byteCount) throws EOFException;

    ByteString readByteString(long byteCount) throws EOFException;

    void require(long byteCount) throws EOFException;

    long D0() throws EOFException;

    short readShortLe() throws EOFException;

    int readIntLe() throws EOFException;

    long l0() throws EOFException;

    String readUtf8(long byteCount);

    short readShort() throws EOFException;

    int readInt() throws EOFException;

    long indexOf(byte b);

    void skip(long byteCount);

    byte readByte() throws EOFException;

    boolean rangeEquals(long offset, ByteString bytes);

    byte[] readAllBytes();

    String readString(Charset charset);

    void readFully(byte[] sink) throws EOFException;
}
