/*
 * A Gson TypeAdapterFactory that builds a reflective adapter for any non-primitive type. create
 * gathers the included fields of the class and its superclasses into a name-keyed map of
 * BoundFields, and BoundAdapter walks that map to read or write a JSON object. Each BoundField
 * wraps a field, a JSON name and an adapter, which is either the one a JsonAdapter annotation
 * yields or the context's adapter for the field's resolved type. The Excluder decides inclusion
 * for each direction, and SerializedName or the naming strategy decides names. Written values pass
 * through RuntimeTypeAdapter unless an annotation supplied the adapter.
 */
package app.json.reflect;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.bind.JsonAdapterAccess;
import com.google.gson.internal.bind.JsonAdapterAnnotationTypeAdapterFactory;
import com.google.gson.internal.reflect.ReflectionAccessor;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReflectiveTypeFactory implements TypeAdapterFactory {
    private final ConstructorConstructor instanceCreators;
    private final FieldNamingStrategy namingStrategy;
    private final Excluder excluder;
    private final JsonAdapterAnnotationTypeAdapterFactory annotationAdapters;
    private final ReflectionAccessor accessor = ReflectionAccessor.getInstance();

    public ReflectiveTypeFactory(ConstructorConstructor instanceCreators, FieldNamingStrategy namingStrategy, Excluder excluder, JsonAdapterAnnotationTypeAdapterFactory annotationAdapters) {
        this.instanceCreators = instanceCreators;
        this.namingStrategy = namingStrategy;
        this.excluder = excluder;
        this.annotationAdapters = annotationAdapters;
    }

    /**
     * Binds one Java field to one JSON name. A JsonAdapter annotation supplies the adapter when it
     * yields one; otherwise the context's adapter for the field's type is used.
     */
    private BoundField createBoundField(final Gson context, final Field field, final String name, final TypeToken fieldType, boolean serialize, boolean deserialize) {
        TypeAdapter mapped;
        // True for primitive types such as int; readField uses it to skip nulls.
        final boolean isPrimitive = Primitives.isPrimitive(fieldType.getRawType());
        JsonAdapter annotation = field.getAnnotation(JsonAdapter.class);
        if (annotation != null) {
            mapped = JsonAdapterAccess.getTypeAdapter(this.annotationAdapters, this.instanceCreators, context, fieldType, annotation);
        } else {
            mapped = null;
        }
        // Recorded before the fallback so writeField knows whether the annotation supplied the
        // adapter; only then does it skip the runtime-type lookup.
        boolean jsonAdapterPresent = mapped != null;
        if (mapped == null) {
            mapped = context.getAdapter(fieldType);
        }
        final TypeAdapter typeAdapter = mapped;
        return new BoundField(name, serialize, deserialize) {
            @Override
            void writeField(JsonWriter writer, Object value) throws IOException, IllegalAccessException {
                // Reads the field's value from the owning object before choosing the adapter that
                // writes it.
                Object fieldValue = field.get(value);
                (jsonAdapterPresent ? typeAdapter : new RuntimeTypeAdapter(context, typeAdapter, fieldType.getType())).write(writer, fieldValue);
            }

            @Override
            void readField(JsonReader reader, Object target) throws IOException, IllegalAccessException {
                Object fieldValue = typeAdapter.read(reader);
                // A JSON null for a primitive field is not assigned, so the field keeps the value
                // the constructor gave it.
                if (fieldValue != null || !isPrimitive) {
                    field.set(target, fieldValue);
                }
            }

            @Override
            public boolean shouldWrite(Object value) throws IllegalAccessException {
                boolean result = false;
                if (!this.serialized) {
                    return false;
                }
                // A field holding the object itself is not written.
                if (field.get(value) != value) {
                    result = true;
                }
                return result;
            }
        };
    }

    // True when neither the field's type nor the field itself is excluded for this direction.
    static boolean isIncluded(Field field, boolean serialize, Excluder excluder) {
        return !excluder.excludeClass(field.getType(), serialize) && !excluder.excludeField(field, serialize);
    }

    /**
     * Returns an empty map for interfaces. Fields are gathered from the class upward, subclass
     * first, so the LinkedHashMap's order is also the write order.
     */
    private Map<String, BoundField> getBoundFields(Gson context, TypeToken type, Class<?> raw) {
        Map<String, BoundField> result = new LinkedHashMap<>();
        if (raw.isInterface()) {
            return result;
        }
        // Kept for the error message, because type is replaced as the loop climbs.
        Type declaredType = type.getType();
        while (raw != Object.class) {
            for (Field field : raw.getDeclaredFields()) {
                // These are true when the field takes part in writing or in reading
                // respectively.
                boolean serialize = includes(field, true);
                boolean deserialize = includes(field, false);
                if (serialize || deserialize) {
                    // Lets the bound field be read and set even when it is private.
                    this.accessor.makeAccessible(field);
                    // Resolved against the current type, so a field declared as a type variable in
                    // a generic superclass gets the concrete argument.
                    Type fieldType = $Gson$Types.resolve(type.getType(), raw, field.getGenericType());
                    List<String> fieldNames = getFieldNames(field);
                    int len = fieldNames.size();
                    BoundField previous = null;
                    for (int i = 0; i < len; i++) {
                        String name = fieldNames.get(i);
                        // Only the first name writes: with value id and alternate uid, id is bound
                        // for both directions and uid for reading only.
                        if (i != 0) {
                            serialize = false;
                        }
                        // put returns whatever was already bound under that name; previous keeps
                        // the first such clash.
                        BoundField boundField = result.put(name, createBoundField(context, field, name, TypeToken.get(fieldType), serialize, deserialize));
                        if (previous == null) {
                            previous = boundField;
                        }
                    }
                    // Any clash is fatal, whether two names of one field collide or a superclass
                    // field reuses a name already bound below it, for example fields called name
                    // in both a class and its parent.
                    if (previous != null) {
                        StringBuilder message = new StringBuilder();
                        message.append(declaredType);
                        message.append(" declares multiple JSON fields named ");
                        message.append(previous.jsonName);
                        throw new IllegalArgumentException(message.toString());
                    }
                }
            }
            // Moves to the superclass, resolving its generic form against the current type so type
            // arguments carry upward; the loop stops at Object.
            TypeToken superType = TypeToken.get($Gson$Types.resolve(type.getType(), raw, raw.getGenericSuperclass()));
            raw = superType.getRawType();
            type = superType;
        }
        return result;
    }

    /**
     * Without SerializedName the naming strategy decides the name. With it, value comes first and the
     * alternates follow in their declared order.
     */
    private List<String> getFieldNames(Field f) {
        SerializedName annotation = f.getAnnotation(SerializedName.class);
        if (annotation == null) {
            return Collections.singletonList(this.namingStrategy.translateName(f));
        }
        String serializedName = annotation.value();
        String[] alternates = annotation.alternate();
        if (alternates.length == 0) {
            return Collections.singletonList(serializedName);
        }
        List<String> fieldNames = new ArrayList<>(alternates.length + 1);
        fieldNames.add(serializedName);
        for (String alternate : alternates) {
            fieldNames.add(alternate);
        }
        return fieldNames;
    }

    public boolean includes(Field field, boolean serialize) {
        return isIncluded(field, serialize, this.excluder);
    }

    @Override
    public TypeAdapter create(Gson gson, TypeToken type) {
        Class<?> raw = type.getRawType();
        // Every reference type passes this check, interfaces included, so only primitives get null
        // and are left to other factories.
        if (!Object.class.isAssignableFrom(raw)) {
            return null;
        }
        ObjectConstructor constructor = this.instanceCreators.get(type);
        return new BoundAdapter(constructor, getBoundFields(gson, type, raw));
    }

    public static final class BoundAdapter extends TypeAdapter {
        private final ObjectConstructor constructor;
        private final Map<String, BoundField> boundFields;

        BoundAdapter(ObjectConstructor constructor, Map<String, BoundField> boundFields) {
            this.constructor = constructor;
            this.boundFields = boundFields;
        }

        @Override
        public Object read(JsonReader reader) throws IOException {
            // A JSON null is consumed and returned without constructing anything.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            // Created before any field is read, so fields absent from the JSON keep whatever the
            // constructor set.
            Object instance = this.constructor.construct();
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    BoundField field = this.boundFields.get(reader.nextName());
                    // Unknown names, and names not bound for reading, are skipped along with their
                    // whole value.
                    if (field == null || !field.deserialized) {
                        reader.skipValue();
                    } else {
                        field.readField(reader, instance);
                    }
                }
            } catch (IllegalStateException e) {
                // Malformed structure surfaces as JsonSyntaxException. Access failures are treated as impossible
                // and are rethrown as AssertionError.
                throw new JsonSyntaxException(e);
            } catch (IllegalAccessException e2) {
                throw new AssertionError(e2);
            }
            reader.endObject();
            return instance;
        }

        @Override
        public void write(JsonWriter writer, Object value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.beginObject();
            try {
                // Writes in map order; alternate names fail shouldWrite because their serialized
                // flag is false.
                for (BoundField boundField : this.boundFields.values()) {
                    if (boundField.shouldWrite(value)) {
                        writer.name(boundField.jsonName);
                        boundField.writeField(writer, value);
                    }
                }
                writer.endObject();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * One JSON name bound to one field. A field with alternates gets one BoundField per name, all
     * setting the same field.
     */
    static abstract class BoundField {
        final String jsonName;
        final boolean deserialized;
        final boolean serialized;

        abstract void readField(JsonReader reader, Object target) throws IOException, IllegalAccessException;

        abstract void writeField(JsonWriter writer, Object value) throws IOException, IllegalAccessException;

        abstract boolean shouldWrite(Object value) throws IllegalAccessException;

        protected BoundField(String name, boolean serialized, boolean deserialized) {
            this.jsonName = name;
            this.deserialized = deserialized;
            this.serialized = serialized;
        }
    }
}
