/*
 * Builds Metadata made of AppInfoTable entries from a section buffer: the override checks the
 * first byte, and parseAppInfoSection walks each application entry and its descriptors. A base URL
 * is taken from a descriptor with tag 2 whose protocol id is 3, and a path from tag 21; only
 * applications with both become entries, their URL being the two joined together.
 */
package dvb.appinfo;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.dvbsi.AppInfoTable;

import f6.d0_2;

import h5.c_2;
import h5.e_2;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class AppInfoTableParser extends e_2 {


    private static Metadata parseAppInfoSection(d0_2 sectionData) {

        // table_id and the section flags
        sectionData.r(12);
        int sectionLength = sectionData.h(12);

        // Byte position where the section data ends, leaving out the 4 CRC bytes at the end
        int endOfData = (sectionData.d() + sectionLength - 4);

        // Header fields up to the common descriptors length
        sectionData.r(44);

        int per_app_descriptors_len = sectionData.h(12);

        sectionData.s(per_app_descriptors_len);

        // Reserved bits and the application loop length
        sectionData.r(16);

        ArrayList<AppInfoTable> applicationInfoTables = new ArrayList<>();

        // Each pass handles one application entry until the position reaches endOfData.
        while (sectionData.d() < endOfData) {

            sectionData.r(48);

            int app_control_code = sectionData.h(8);

            sectionData.r(4);

            int application_descriptors_len = sectionData .h(12);

            // Marks where this application's descriptors stop; the inner loop reads descriptors up
            // to it.
            int end_of_profile_data = sectionData.d() + application_descriptors_len;
            String url_base = null;
            String url_path = null;

            while (sectionData.d() < end_of_profile_data) {

                int descriptor_tag = sectionData.h(8);

                int descriptor_len = sectionData.h(8);


                int end_of_descriptor_data = sectionData.d() + descriptor_len;

                if (descriptor_tag == 2) {


                    int transportProtocolId = sectionData.h(16);

                    sectionData.r(8);

                    if (transportProtocolId == 3) {
                        // A descriptor can hold several URL entries; each pass overwrites
                        // url_base, so the last one read is kept.
                        while (sectionData.d() < end_of_descriptor_data) {

                            int url_len = sectionData.h(8);

                            url_base = sectionData.l(url_len, StandardCharsets.US_ASCII);

                            int url_extensions_number = sectionData.h(8);

                            for (int j=0; j < url_extensions_number; j++) {

                                int url_extension_len = sectionData.h(8);

                                sectionData.s(url_extension_len);

                            }
                        }


                    }
                }
                else if (descriptor_tag == 21) {
                    // For tag 21 the whole descriptor body is taken as the path.
                    url_path = sectionData.l(descriptor_len, StandardCharsets.US_ASCII);

                }

                sectionData.p(8 * end_of_descriptor_data);
            }
            // Skip all the unparsed descriptor data for this application

            sectionData.p(8 * end_of_profile_data);



            if (url_base != null && url_path != null) {
                applicationInfoTables.add(new AppInfoTable(app_control_code, url_base + url_path));
            }
        }

        // Returns null rather than an empty Metadata when no application qualified.
        return applicationInfoTables.isEmpty() ? null : new Metadata(applicationInfoTables);

    }


    @Override
    protected Metadata b(c_2 inputBuffer, ByteBuffer buffer) {

        byte tableId = buffer.get();

        // Only a first byte equal to this value leads to parsing; any other value returns null.
        if (tableId == (byte) 0x74) {
            return parseAppInfoSection(new d0_2(buffer.array(), buffer.limit()));
        }


        return null;
    }
}
