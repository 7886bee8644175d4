/*
 * Placed inside Gson's own package so it can call the package-private getTypeAdapter there, with
 * the same arguments passed straight through.
 */
package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.reflect.TypeToken;

/**
 * Opens Gson's package-private JsonAdapterAnnotationTypeAdapterFactory.getTypeAdapter to
 * app.json.reflect.ReflectiveTypeFactory, which binds fields as Gson's own reflective factory does.
 */
public final class JsonAdapterAccess {
    /**
     * Private constructor: only the static bridge is used, never an instance.
     */
    private JsonAdapterAccess() {
    }

    public static TypeAdapter<?> getTypeAdapter(JsonAdapterAnnotationTypeAdapterFactory factory,
            ConstructorConstructor constructors, Gson gson, TypeToken<?> type, JsonAdapter annotation) {
        return factory.getTypeAdapter(constructors, gson, type, annotation);
    }
}
