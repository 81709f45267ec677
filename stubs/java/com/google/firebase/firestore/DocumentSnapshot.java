/*
 * Part of a local stand-in for Cloud Firestore (not the real SDK) that reads documents from JSON
 * files: <dir>/<collection>/<document>.json, where <dir> is the system property firestore.stub.dir
 * (default stubs/firestore, relative to the working directory).
 */
package com.google.firebase.firestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * A document's fields. A getter returns null for a missing field, a JSON null or a value of
 * another type; getLong also returns null for a number that is not a whole long.
 */
public class DocumentSnapshot {

    private final JsonObject data;

    /** A null data object means the document does not exist. */
    DocumentSnapshot(JsonObject data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getString(String field) {
        JsonPrimitive value = primitive(field);
        return value != null && value.isString() ? value.getAsString() : null;
    }

    public Boolean getBoolean(String field) {
        JsonPrimitive value = primitive(field);
        return value != null && value.isBoolean() ? value.getAsBoolean() : null;
    }

    public Long getLong(String field) {
        JsonPrimitive value = primitive(field);
        if (value == null || !value.isNumber()) return null;
        try {
            return value.getAsBigDecimal().longValueExact();
        } catch (ArithmeticException e) {
            return null;
        }
    }

    private JsonPrimitive primitive(String field) {
        JsonElement value = data != null ? data.get(field) : null;
        return value != null && value.isJsonPrimitive() ? value.getAsJsonPrimitive() : null;
    }
}
