/*
 * Encodes a nested object with ObjectEncoder and decodes the protobuf bytes by hand. Ball is
 * encoded field by field with its tags, while Label is registered as a ValueEncoder that writes
 * only its text, so the label field comes out as a plain string rather than a nested message. The
 * test then reads each key, varint and length prefix in order and expects nothing after them.
 */
package app.encoding;

import static org.junit.Assert.assertEquals;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.proto.AtProtobuf;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class ObjectEncoderTest {
    /**
     * Tags 1 and 2 become the field numbers in the encoded keys.
     */
    private static final FieldDescriptor NUMBER =
            FieldDescriptor.builder("number").withProperty(AtProtobuf.builder().tag(1).build()).build();
    private static final FieldDescriptor LABEL =
            FieldDescriptor.builder("label").withProperty(AtProtobuf.builder().tag(2).build()).build();

    static final class Label {
        final String text;

        Label(String text) {
            this.text = text;
        }
    }

    static final class Ball {
        final int number;
        final Label label;

        Ball(int number, Label label) {
            this.number = number;
            this.label = label;
        }
    }

    @Test
    public void encodedObjectDecodesToTheSameFields() {
        ObjectEncoder encoder = ObjectEncoder.builder()
                .registerEncoder(Ball.class, (com.google.firebase.encoders.ObjectEncoder<Ball>) (ball, context) ->
                        context.add(NUMBER, ball.number).add(LABEL, ball.label))
                .registerEncoder(Label.class, (ValueEncoder<Label>) (label, context) -> context.add(label.text))
                .build();

        ByteArrayInputStream in = new ByteArrayInputStream(encoder.encode(new Ball(150, new Label("B-15"))));
        // A key is the tag shifted left by three bits, ORed with the wire type: 1 << 3 | 0 = 8.
        assertEquals(1 << 3, next(in)); // field 1, varint
        // 150 needs two varint bytes, 0x96 then 0x01.
        assertEquals(150, next(in));
        // 2 << 3 | 2 = 18: the label is length-delimited.
        assertEquals(2 << 3 | 2, next(in)); // field 2, length-delimited
        // The length prefix is 4 for "B-15".
        byte[] text = new byte[next(in)];
        assertEquals(text.length, in.read(text, 0, text.length));
        assertEquals("B-15", new String(text, StandardCharsets.UTF_8));
        // -1 means no further fields were written.
        assertEquals(-1, in.read());
    }

    /** Reads one varint. */
    private static int next(ByteArrayInputStream in) {
        // Works for values up to 32 bits; later bytes shift past the int width.
        int value = 0;
        // b starts with the high bit set so the loop runs at least once, then continues while each
        // read byte has it set; for 0x96, 0x01 it adds 0x16 = 22, then 1 << 7 = 128, giving 150.
        for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) {
            b = in.read();
            value |= (b & 0x7f) << shift;
        }
        return value;
    }
}
