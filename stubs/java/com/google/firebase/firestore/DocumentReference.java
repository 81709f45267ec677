/*
 * Part of a local stand-in for Cloud Firestore (not the real SDK) that reads documents from JSON
 * files: <dir>/<collection>/<document>.json, where <dir> is the system property firestore.stub.dir
 * (default stubs/firestore, relative to the working directory).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A document: one JSON file. get() reads it on a background thread. A missing file gives a
 * snapshot that does not exist; a file that cannot be read or is not a strict JSON object fails
 * the task with that exception.
 */
public class DocumentReference {

    private static final Executor READER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "firestore-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private final String collection;
    private final String document;

    DocumentReference(String collection, String document) {
        this.collection = collection;
        this.document = document;
    }

    public Task<DocumentSnapshot> get() {
        File dir = new File(System.getProperty("firestore.stub.dir", "stubs/firestore"));
        File file = new File(new File(dir, collection), document + ".json");
        TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        READER.execute(() -> {
            try {
                source.setResult(new DocumentSnapshot(file.exists() ? read(file) : null));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private static JsonObject read(File file) throws IOException {
        try (JsonReader in = new JsonReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            JsonElement root = new Gson().getAdapter(JsonElement.class).read(in);
            if (in.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonParseException(file + ": data after the JSON value");
            }
            if (!root.isJsonObject()) {
                throw new JsonParseException(file + ": not a JSON object");
            }
            return root.getAsJsonObject();
        }
    }
}
