package app.json.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import q8.n_2;
import q8.p_2;
import q8.q_2;

/**
 * Builds adapters that read and write a class's fields by reflection, in declaration order, from
 * the class up through its superclasses.
 */
public final class ReflectiveTypeFactory implements q_2 {
    private final s8.c_2 instanceCreators;
    private final q8.d_2 namingStrategy;
    private final s8.d_2 excluder;
    private final t8.d_2 annotationAdapters;
    private final v8.b_2 memberChecker = v8.b_2.a();

    public ReflectiveTypeFactory(s8.c_2 instanceCreators, q8.d_2 namingStrategy, s8.d_2 excluder, t8.d_2 annotationAdapters) {
        this.instanceCreators = instanceCreators;
        this.namingStrategy = namingStrategy;
        this.excluder = excluder;
        this.annotationAdapters = annotationAdapters;
    }

    /**
     * Binds one Java field to one JSON name. An r8.b_2 annotation supplies the adapter when it
     * yields one; otherwise the context's adapter for the field's type is used.
     */
    private BoundField createBoundField(final q8.e_2 context, final Field field, final String name, final w8.a_2 fieldType, boolean serialize, boolean deserialize) {
        p_2 mapped;
        final boolean isPrimitive = s8.k_2.a(fieldType.c());
        r8.b_2 annotation = field.getAnnotation(r8.b_2.class);
        if (annotation != null) {
            mapped = this.annotationAdapters.a(this.instanceCreators, context, fieldType, annotation);
        } else {
            mapped = null;
        }
        boolean jsonAdapterPresent = mapped != null;
        if (mapped == null) {
            mapped = context.l(fieldType);
        }
        final p_2 typeAdapter = mapped;
        return new BoundField(name, serialize, deserialize) {
            @Override
            void writeField(x8.c_2 writer, Object value) throws IllegalAccessException {
                // An annotation adapter is used as given; otherwise the value's runtime class may
                // select a more specific adapter.
                Object fieldValue = field.get(value);
                (jsonAdapterPresent ? typeAdapter : new RuntimeTypeAdapter(context, typeAdapter, fieldType.d())).write(writer, fieldValue);
            }

            @Override
            void readField(x8.a_2 reader, Object target) throws IllegalAccessException {
                Object fieldValue = typeAdapter.read(reader);
                // A JSON null is never stored into a primitive field, because setting it would
                // throw; the field keeps its current value instead.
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
    static boolean isExcluded(Field field, boolean serialize, s8.d_2 excluder2) {
        return !excluder2.b(field.getType(), serialize) && !excluder2.f(field, serialize);
    }

    /**
     * Collects bound fields keyed by JSON name. Interfaces get none, and fields declared by Object
     * itself are never included.
     */
    private Map<String, BoundField> getBoundFields(q8.e_2 context, w8.a_2 type, Class<?> raw) {
        Map<String, BoundField> result = new LinkedHashMap<>();
        if (raw.isInterface()) {
            return result;
        }
        Type declaredType = type.d();
        w8.a_2 builder = type;
        Class<?> raw2 = raw;
        // Each step resolves the superclass against the current subtype, so type variables in
        // inherited fields get concrete types.
        while (raw2 != Object.class) {
            for (Field field : raw2.getDeclaredFields()) {
                // Despite the method name, these are true when the field takes part in writing or
                // in reading respectively.
                boolean serialize = excludes(field, true);
                boolean deserialize = excludes(field, false);
                if (serialize || deserialize) {
                    this.memberChecker.b(field);
                    Type fieldType = s8.b_2.p(builder.d(), raw2, field.getGenericType());
                    List<String> fieldNames = getFieldNames(field);
                    int len = fieldNames.size();
                    BoundField previous = null;
                    for (int i = 0; i < len; i++) {
                        String name = fieldNames.get(i);
                        // Only the first name, the primary one, is used for writing. Alternate
                        // names are used only for reading.
                        if (i != 0) {
                            serialize = false;
                        }
                        // put returns any field already bound to this name, such as a superclass
                        // field with the same name or an alternate that clashes with another
                        // field.
                        BoundField boundField = result.put(name, createBoundField(context, field, name, w8.a_2.b(fieldType), serialize, deserialize));
                        if (previous == null) {
                            previous = boundField;
                        }
                    }
                    // Any clash is rejected rather than letting one field silently shadow another.
                    if (previous != null) {
                        StringBuilder builder2 = new StringBuilder();
                        builder2.append(declaredType);
                        builder2.append(" declares multiple JSON fields named ");
                        builder2.append(previous.jsonName);
                        throw new IllegalArgumentException(builder2.toString());
                    }
                }
            }
            w8.a_2 builder3 = w8.a_2.b(s8.b_2.p(builder.d(), raw2, raw2.getGenericSuperclass()));
            raw2 = builder3.c();
            builder = builder3;
        }
        return result;
    }

    /**
     * Without r8.c_2 the naming strategy decides the name. With it, value comes first and the
     * alternates follow in their declared order.
     */
    private List<String> getFieldNames(Field f) {
        r8.c_2 annotation = f.getAnnotation(r8.c_2.class);
        if (annotation == null) {
            return Collections.singletonList(this.namingStrategy.a(f));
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

    public boolean excludes(Field field, boolean serialize) {
        return isExcluded(field, serialize, this.excluder);
    }

    @Override
    public p_2 create(q8.e_2 gson, w8.a_2 type) {
        Class<?> raw = type.c();
        // Returning null lets another factory handle the type; primitive types take this path.
        if (!Object.class.isAssignableFrom(raw)) {
            return null;
        }
        s8.i_2 constructor = this.instanceCreators.a(type);
        return new BoundAdapter(constructor, getBoundFields(gson, type, raw));
    }

    public static final class BoundAdapter extends p_2 {
        private final s8.i_2 constructor;
        private final Map<String, BoundField> boundFields;

        BoundAdapter(s8.i_2 constructor2, Map<String, BoundField> boundFields2) {
            this.constructor = constructor2;
            this.boundFields = boundFields2;
        }

        @Override
        public Object read(x8.a_2 reader) {
            if (reader.B0() == x8.b_2.NULL) {
                reader.r0();
                return null;
            }
            Object instance = this.constructor.construct();
            try {
                reader.c();
                while (reader.l()) {
                    BoundField field = this.boundFields.get(reader.h0());
                    // Unknown names and fields that are not read are skipped along with their
                    // whole value, so extra JSON members are tolerated.
                    if (field == null || !field.required) {
                        reader.O0();
                    } else {
                        field.readField(reader, instance);
                    }
                }
            } catch (IllegalStateException e) {
                // Malformed structure surfaces as n_2. Access failures are treated as impossible
                // and are rethrown as AssertionError.
                throw new n_2(e);
            } catch (IllegalAccessException e2) {
                throw new AssertionError(e2);
            }
            reader.h();
            return instance;
        }

        @Override
        public void write(x8.c_2 writer, Object value) {
            if (value == null) {
                writer.F();
                return;
            }
            writer.e();
            try {
                for (BoundField boundField : this.boundFields.values()) {
                    // Omits fields excluded from writing and fields that hold the object itself.
                    if (boundField.shouldWrite(value)) {
                        writer.r(boundField.jsonName);
                        boundField.writeField(writer, value);
                    }
                }
                writer.h();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    static abstract class BoundField {
        final String jsonName;
        final boolean required;
        final boolean serialized;

        abstract void readField(x8.a_2 reader, Object target) throws IllegalAccessException;

        abstract void writeField(x8.c_2 writer, Object value) throws IllegalAccessException;

        abstract boolean shouldWrite(Object value) throws IllegalAccessException;

        protected BoundField(String name, boolean serialized2, boolean required2) {
            this.jsonName = name;
            this.required = required2;
            this.serialized = serialized2;
        }
    }
}
