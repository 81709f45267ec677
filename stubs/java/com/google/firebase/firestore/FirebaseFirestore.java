/*
 * Part of a local stand-in for Cloud Firestore (not the real SDK) that reads documents from JSON
 * files: <dir>/<collection>/<document>.json, where <dir> is the system property firestore.stub.dir
 * (default stubs/firestore, relative to the working directory).
 */
package com.google.firebase.firestore;

/** Entry point: one shared instance. */
public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {}

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
