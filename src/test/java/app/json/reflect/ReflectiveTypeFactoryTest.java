/*
 * Checks ReflectiveTypeFactory serving as the Gson factory for Draw: written JSON uses the
 * SerializedName, java.sql Date and Time fields go through SqlDateAdapter and SqlTimeAdapter, and
 * reading accepts the alternate name. A wrapping factory limits the reflective one to Draw,
 * leaving every other type to the factories registered before it or to Gson's own.
 */
package app.json.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.bind.JsonAdapterAnnotationTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.sql.Date;
import java.sql.Time;
import java.util.Collections;

public class ReflectiveTypeFactoryTest {

    static class Draw {
        /**
         * Writing uses "ball"; reading accepts "ball" or "number".
         */
        @SerializedName(value = "ball", alternate = {"number"})
        int ball;
        Date day;
        Time at;
    }

    @Test
    public void writesAndReadsBackSqlDatesAndSerializedNames() {
        // An empty map means no custom instance creators.
        ConstructorConstructor constructors = new ConstructorConstructor(Collections.emptyMap());
        // IDENTITY naming keeps Java field names, so the other keys are "day" and "at".
        ReflectiveTypeFactory reflective = new ReflectiveTypeFactory(constructors, FieldNamingPolicy.IDENTITY,
                Excluder.DEFAULT, new JsonAdapterAnnotationTypeAdapterFactory(constructors));
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(SqlDateAdapter.FACTORY)
                .registerTypeAdapterFactory(SqlTimeAdapter.FACTORY)
                // registered factories come before Gson's own ones, so this one takes Draw only
                .registerTypeAdapterFactory(new TypeAdapterFactory() {
                    @Override
                    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                        // Returning null makes Gson try the next factory, so int, Date and Time
                        // are not handled reflectively.
                        return type.getRawType() == Draw.class ? reflective.create(gson, type) : null;
                    }
                })
                .create();
        // Confirms Gson chose this factory's adapter for Draw.
        assertTrue(gson.getAdapter(Draw.class) instanceof ReflectiveTypeFactory.BoundAdapter);
        Draw draw = new Draw();
        draw.ball = 42;
        draw.day = Date.valueOf("2024-03-05");
        draw.at = Time.valueOf("13:45:10");

        String json = gson.toJson(draw);
        // Only the key order and prefix are checked, not the exact date text.
        assertTrue(json, json.startsWith("{\"ball\":42,\"day\":\""));
        // the alternate name is read as well
        Draw back = gson.fromJson(json.replace("\"ball\"", "\"number\""), Draw.class);
        // The value came back through the "number" key.
        assertEquals(42, back.ball);
        // Date and Time round-trip to the same day and time of day.
        assertEquals("2024-03-05", back.day.toString());
        assertEquals("13:45:10", back.at.toString());
    }
}
