/*
 * Builds a protobuf encoder once from the given encoder maps, then writes each value handed to
 * serialize onto the same stream.
 */
package app.encoding;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.proto.ProtobufEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Writes one value to a stream as protobuf with the given encoders; firebase-encoders-proto writes
 * the wire format.
 */
final class ValueSerializer {
	private final OutputStream outputStream;
	private final ProtobufEncoder encoder;

	/**
	 * encoders holds ObjectEncoders and mapEncoders holds ValueEncoders, both keyed by class. The
	 * maps are raw, so an entry of the wrong type fails with ClassCastException while building.
	 * The fallback handles classes found in neither map.
	 */
	ValueSerializer(final OutputStream outputStream, final Map encoders, final Map mapEncoders, final ObjectEncoder fallbackEncoder) {
		final ProtobufEncoder.Builder builder = ProtobufEncoder.builder();
		encoders.forEach((clazz, encoder) -> builder.registerEncoder((Class) clazz, (ObjectEncoder) encoder));
		mapEncoders.forEach((clazz, encoder) -> builder.registerEncoder((Class) clazz, (ValueEncoder) encoder));
		this.encoder = builder.registerFallbackEncoder(fallbackEncoder).build();
		this.outputStream = outputStream;
	}

	void serialize(final Object value) throws IOException {
		// Each call appends one encoded value to the stream given at construction.
		this.encoder.encode(value, this.outputStream);
	}
}
