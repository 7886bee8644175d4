package app.json.reflect;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import q8.p_2;

final class RuntimeTypeAdapter extends p_2 {
    private final q8.e_2 context;
    private final p_2 delegate;
    private final Type declaredType;

    RuntimeTypeAdapter(q8.e_2 context2, p_2 delegate2, Type declaredType2) {
        this.context = context2;
        this.delegate = delegate2;
        this.declaredType = declaredType2;
    }

    /**
     * Uses the value's runtime class only when the value is non-null and the declared type is a
     * plain class or a type variable. Parameterized and other types keep the declared type.
     */
    private Type resolveRuntimeType(Type declaredType2, Object value) {
        return (value == null || !(declaredType2 == Object.class || (declaredType2 instanceof TypeVariable) || (declaredType2 instanceof Class))) ? declaredType2 : value.getClass();
    }

    @Override
    public Object read(x8.a_2 reader) {
        return this.delegate.read(reader);
    }

    @Override
    public void write(x8.c_2 out, Object value) {
        p_2 chosen = this.delegate;
        Type runtimeType = resolveRuntimeType(this.declaredType, value);
        // Another adapter is looked up only when the types differ, for example a field declared as
        // Object that holds a String.
        if (runtimeType != this.declaredType) {
            p_2 runtimeAdapter = this.context.l(w8.a_2.b(runtimeType));
            // Keep the declared adapter when the runtime one is only reflective and the declared one is not.
            if (!(runtimeAdapter instanceof ReflectiveTypeFactory.BoundAdapter) || (this.delegate instanceof ReflectiveTypeFactory.BoundAdapter)) {
                chosen = runtimeAdapter;
            }
        }
        chosen.write(out, value);
    }
}
