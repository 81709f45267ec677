/*
 * Part of a local stand-in for Cloud Firestore (not the real SDK) that reads documents from JSON
 * files: <dir>/<collection>/<document>.json, where <dir> is the system property firestore.stub.dir
 * (default stubs/firestore, relative to the working directory).
 */
package com.google.firebase.firestore;

/** A collection: a folder under the stand-in's data directory. */
public class CollectionReference {

    private final String collection;

    CollectionReference(String collection) {
        this.collection = collection;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(collection, documentPath);
    }
}
