/*
 * Declares a buffering byte sink that is both an okio Sink and an NIO WritableByteChannel; write
 * methods return the sink so calls chain.
 */
package io.buffer;

import java.nio.channels.WritableByteChannel;

import okio.Buffer;
import okio.ByteString;
import okio.Sink;

public interface BufferedSink extends Sink, WritableByteChannel {
    Buffer buffer();

    BufferedSink write(ByteString byteString);

    BufferedSink writeUtf8(String str);

    BufferedSink write(byte[] source, int offset, int byteCount);

    BufferedSink f0(int value);

    BufferedSink k0(int value);

    BufferedSink x(int value);

    BufferedSink X(long value);

    BufferedSink v0(long value);

    BufferedSink emit();

    @Override
    void flush();
}
