/*
 * Converts java.sql.Date to and from JSON strings in the pattern MMM d, yyyy, and FACTORY hands
 * out a new adapter only for that exact type.
 */
package app.json.reflect;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public final class SqlDateAdapter extends TypeAdapter {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public TypeAdapter create(Gson gson, TypeToken type) {
            SqlDateAdapter sqlDateAdapter;
            // Matches the exact class, so subclasses and all other types get null and are left to
            // other factories.
            if (type.getRawType() == Date.class) {
                sqlDateAdapter = new SqlDateAdapter();
            } else {
                sqlDateAdapter = null;
            }
            return sqlDateAdapter;
        }
    };
    /**
     * SimpleDateFormat keeps parse state and is not thread-safe, so each use below is synchronized
     * on the adapter; it also uses the default locale, so month abbreviations follow that locale.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    public synchronized void writeDate(JsonWriter out, Date date) throws IOException {
        // A null date is written as JSON null.
        out.value(date == null ? null : this.format.format(date));
    }

    @Override
    public void write(JsonWriter out, Object dateObj) throws IOException {
        // Not synchronized itself, but delegates to writeDate, which is; a value that is not a
        // java.sql.Date fails the cast.
        writeDate(out, (Date) dateObj);
    }

    @Override
    public synchronized Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            // parse yields a java.util.Date whose milliseconds build the java.sql.Date. Text that
            // does not fit the pattern surfaces as JsonSyntaxException.
            return new Date(this.format.parse(in.nextString()).getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }
}
