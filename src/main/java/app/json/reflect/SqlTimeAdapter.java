/*
 * Converts java.sql.Time to and from JSON strings in a 12-hour pattern with seconds, and FACTORY
 * hands out a new adapter only for that exact type.
 */
package app.json.reflect;

import java.io.IOException;
import java.sql.Time;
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

public final class SqlTimeAdapter extends TypeAdapter {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public TypeAdapter create(Gson gson, TypeToken type) {
            SqlTimeAdapter sqlTimeAdapter;
            // Matches the exact class, so subclasses and all other types get null and are left to
            // other factories.
            if (type.getRawType() == Time.class) {
                sqlTimeAdapter = new SqlTimeAdapter();
            } else {
                sqlTimeAdapter = null;
            }
            return sqlTimeAdapter;
        }
    };
    /**
     * hh is the 12-hour clock and a is the AM/PM marker, so the 24-hour time 15:05:00 is written
     * as 03:05:00 followed by the PM marker. The formatter is shared, so every use is
     * synchronized.
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    public synchronized void writeTime(JsonWriter out, Time time) throws IOException {
        // A null time is written as JSON null.
        out.value(time == null ? null : this.format.format(time));
    }

    @Override
    public void write(JsonWriter out, Object timeObj) throws IOException {
        // Delegates to the synchronized writeTime; a value that is not a java.sql.Time fails the
        // cast.
        writeTime(out, (Time) timeObj);
    }

    @Override
    public synchronized Time read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            // Fields absent from the pattern, such as the day, take SimpleDateFormat's parse
            // defaults, and only the resulting millisecond value passes to java.sql.Time. A
            // mismatch surfaces as JsonSyntaxException.
            return new Time(this.format.parse(in.nextString()).getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }
}
