/*
 * Wraps a field's declared adapter and, when writing, may switch to the adapter for the value's
 * actual class; reading always goes to the declared adapter.
 */
package app.json.reflect;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class RuntimeTypeAdapter extends TypeAdapter {
    private final Gson context;
    private final TypeAdapter delegate;
    private final Type declaredType;

    RuntimeTypeAdapter(Gson context, TypeAdapter delegate, Type declaredType) {
        this.context = context;
        this.delegate = delegate;
        this.declaredType = declaredType;
    }

    private Type resolveRuntimeType(Type declaredType, Object value) {
        // The value's class replaces the declared type only when the value is non-null and the
        // declared type is a Class or a type variable; parameterized types such as List<String>
        // are kept as declared.
        return (value == null || !(declaredType == Object.class || (declaredType instanceof TypeVariable) || (declaredType instanceof Class))) ? declaredType : value.getClass();
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return this.delegate.read(reader);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        TypeAdapter chosen = this.delegate;
        Type runtimeType = resolveRuntimeType(this.declaredType, value);
        // Compares by identity, so only a Type object that differs from the declared one triggers
        // a lookup.
        if (runtimeType != this.declaredType) {
            TypeAdapter runtimeAdapter = this.context.getAdapter(TypeToken.get(runtimeType));
            // Keep the declared adapter when the runtime one is only reflective and the declared one is not.
            if (!(runtimeAdapter instanceof ReflectiveTypeFactory.BoundAdapter) || (this.delegate instanceof ReflectiveTypeFactory.BoundAdapter)) {
                // Example: a field declared Animal holding a Dog looks up Dog's adapter. If that
                // is a BoundAdapter and Animal's is not, Animal's adapter writes the value;
                // otherwise Dog's does.
                chosen = runtimeAdapter;
            }
        }
        chosen.write(out, value);
    }
}
