/*
 * Serializes objects by handing them, with per-class encoders collected through the nested
 * Builder, to a ValueSerializer that writes to a stream. The Builder gathers ObjectEncoders and
 * ValueEncoders in two maps, plus a fallback. build copies both maps, so registrations made
 * afterwards do not reach encoders that are already built. Each writeTo call makes a new
 * ValueSerializer, so separate calls share only the encoder maps and the fallback.
 */
package app.encoding;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ObjectEncoder {
	private final Map encoders;
	private final com.google.firebase.encoders.ObjectEncoder fallbackEncoder;
	private final Map mapEncoders;

	ObjectEncoder(final Map encoders, final Map mapEncoders, final com.google.firebase.encoders.ObjectEncoder fallbackEncoder) {
		super();
		this.encoders = encoders;
		this.mapEncoders = mapEncoders;
		this.fallbackEncoder = fallbackEncoder;
	}

	public static Builder builder() {
		return new Builder();
	}

	public void writeTo(final Object value, final OutputStream outputStream) throws IOException {
		final ValueSerializer valueSerializer = new ValueSerializer(outputStream, this.encoders, this.mapEncoders, this.fallbackEncoder);
		valueSerializer.serialize(value);
	}

	public byte[] encode(final Object value) {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// An IOException is dropped and the bytes written up to that point are returned, while an
		// EncodingException still propagates to the caller.
		try {
			this.writeTo(value, baos);
		} catch (final IOException ignored) {}
		return baos.toByteArray();
	}

	public static final class Builder implements EncoderConfig<Builder> {
		/**
		 * The default fallback always throws an EncodingException naming the object's canonical
		 * class name.
		 */
		private static final com.google.firebase.encoders.ObjectEncoder defaultFallback = (o, e) -> {
			encodeMissing(o, (ObjectEncoderContext) e);
		};
		private final Map encoders;
		private final Map mapEncoders;
		private com.google.firebase.encoders.ObjectEncoder fallbackEncoder;

		public Builder() {
			super();
			this.encoders = new HashMap<>();
			this.mapEncoders = new HashMap<>();
			this.fallbackEncoder = defaultFallback;
		}

		public static void encodeMissing(final Object o, final ObjectEncoderContext e) {
			throwNoEncoder(o, e);
		}

		private static void throwNoEncoder(final Object o, final ObjectEncoderContext e) {
			throw new EncodingException("Couldn't find encoder for type "
							+ o.getClass()
							   .getCanonicalName());
		}

		public ObjectEncoder build() {
			return new ObjectEncoder(new HashMap<>(this.encoders), new HashMap<>(this.mapEncoders), this.fallbackEncoder);
		}

		public Builder applyModule(final Configurator module) {
			module.configure(this);
			return this;
		}

		@Override
		public Builder registerEncoder(final Class clazz, final com.google.firebase.encoders.ObjectEncoder encoder) {
			this.encoders.put(clazz, encoder);
			// Removing the class from the other map keeps each class in only one map, so the most
			// recent registration for a class wins.
			this.mapEncoders.remove(clazz);
			return this;
		}

		@Override
		public Builder registerEncoder(final Class clazz, final ValueEncoder encoder) {
			// Mirror of the overload above: ValueEncoders go to mapEncoders and the class leaves
			// encoders.
			this.mapEncoders.put(clazz, encoder);
			this.encoders.remove(clazz);
			return this;
		}
	}
}
