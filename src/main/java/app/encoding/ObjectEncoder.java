package app.encoding;

import encoderconfig.EncoderModule;
import encoderconfig.EncoderRegistry;
import encoders.EncoderContext;
import encoders.EncodingException;
import encoders.TypeEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps hold encoders keyed by class, plus a fallback for values that neither map covers.
 */
public class ObjectEncoder {
	private final Map encoders;
	private final TypeEncoder fallbackEncoder;
	private final Map mapEncoders;

	ObjectEncoder(final Map encoders, final Map mapEncoders, final TypeEncoder fallbackEncoder) {
		super();
		this.encoders = encoders;
		this.mapEncoders = mapEncoders;
		this.fallbackEncoder = fallbackEncoder;
	}

	public static Builder builder() {
		return new Builder();
	}

	public void writeTo(final Object value, final OutputStream outputStream) throws IOException {
		// A fresh serializer is made per call, so calls share no per-write state.
		final ValueSerializer valueSerializer = new ValueSerializer(outputStream, this.encoders, this.mapEncoders, this.fallbackEncoder);
		valueSerializer.serialize(value);
	}

	public byte[] encode(final Object value) {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Writes to a ByteArrayOutputStream never throw IOException themselves.
		try {
			this.writeTo(value, baos);
		} catch (final IOException ignored) {}
		return baos.toByteArray();
	}

	public static final class Builder implements EncoderRegistry {
		/**
		 * Default fallback: any unencodable value fails with EncodingException naming its class.
		 */
		private static final TypeEncoder defaultFallback = (o, e) -> {
			encodeMissing(o, (EncoderContext) e);
		};
		private final Map encoders;
		private final Map mapEncoders;
		private TypeEncoder fallbackEncoder;

		public Builder() {
			super();
			this.encoders = new HashMap<>();
			this.mapEncoders = new HashMap<>();
			this.fallbackEncoder = defaultFallback;
		}

		public static void encodeMissing(final Object o, final EncoderContext e) {
			throwNoEncoder(o, e);
		}

		private static void throwNoEncoder(final Object o, final EncoderContext e) {
			throw new EncodingException("Couldn't find encoder for type "
							+ o.getClass()
							   .getCanonicalName());
		}

		public ObjectEncoder build() {
			// Maps are copied, so encoders registered after build() never reach an encoder already
			// built.
			return new ObjectEncoder(new HashMap<>(this.encoders), new HashMap<>(this.mapEncoders), this.fallbackEncoder);
		}

		public Builder applyModule(final EncoderModule module) {
			module.configure(this);
			return this;
		}

		@Override
		public Builder registerEncoder(final Class clazz, final TypeEncoder encoder) {
			this.encoders.put(clazz, encoder);
			// An exact registration takes the class out of mapEncoders, so this method never
			// leaves a class in both maps.
			this.mapEncoders.remove(clazz);
			return this;
		}
	}
}
