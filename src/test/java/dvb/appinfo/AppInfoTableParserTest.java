/*
 * Builds one application-information section by hand, with one application whose control code is 1
 * and whose two descriptors give a URL base and a path. The test checks that AppInfoTableParser's
 * b turns it into one AppInfoTable carrying that code and the two parts joined. It also checks
 * that a three-byte buffer with another first byte gives null.
 */
package dvb.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.dvbsi.AppInfoTable;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class AppInfoTableParserTest {

    @Test
    public void aitSectionGivesControlCodeAndUrl() {
        byte[] base = "http://tv.example/".getBytes(StandardCharsets.US_ASCII);
        byte[] path = "app/index.html".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream descriptors = new ByteArrayOutputStream();
        // transport protocol descriptor: protocol 3 (HTTP), label, one URL base, no extensions
        descriptors.write(2);
        // The length counts the bytes after it: five single bytes around the URL plus its 18
        // bytes, 23 in all.
        descriptors.write(5 + base.length);
        descriptors.write(0);
        descriptors.write(3);
        descriptors.write(0);
        descriptors.write(base.length);
        descriptors.write(base, 0, base.length);
        descriptors.write(0);
        // simple application location descriptor: the path
        descriptors.write(21);
        descriptors.write(path.length);
        descriptors.write(path, 0, path.length);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(new byte[7], 0, 7); // header fields, no common descriptors
        body.write(new byte[2], 0, 2); // application loop length
        body.write(new byte[6], 0, 6); // organisation and application id
        body.write(1); // control code: autostart
        // The descriptor loop length fills 12 bits: its high four bits share a byte with four set
        // bits, and its low eight bits follow. Here 25 + 16 = 41 bytes gives 0xF0, then 41.
        body.write(0xF0 | descriptors.size() >> 8);
        body.write(descriptors.size() & 0xFF);
        body.write(descriptors.toByteArray(), 0, descriptors.size());
        body.write(new byte[4], 0, 4); // CRC
        ByteArrayOutputStream section = new ByteArrayOutputStream();
        section.write(0x74);
        // The section length is split the same way: 7 + 2 + 6 + 1 + 2 + 41 + 4 = 63 gives 0xB0,
        // then 63.
        section.write(0xB0 | body.size() >> 8);
        section.write(body.size() & 0xFF);
        section.write(body.toByteArray(), 0, body.size());

        AppInfoTableParser parser = new AppInfoTableParser();
        Metadata metadata = parser.b(null, ByteBuffer.wrap(section.toByteArray()));
        assertEquals(1, metadata.length());
        AppInfoTable table = (AppInfoTable) metadata.get(0);
        assertEquals(1, table.controlCode);
        assertEquals("http://tv.example/app/index.html", table.url);
        assertNull(parser.b(null, ByteBuffer.wrap(new byte[] {0x42, 0, 0})));
    }
}
