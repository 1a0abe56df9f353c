// Stand-in for Firebase sign-in, a service that is not here; see the class comment.
package com.google.firebase.auth;

/**
 * Stand-in for Firebase sign-in (FirebaseAuth): there is no Firebase host here and nobody is ever
 * signed in through it (the app keeps its own user in AppPreferences), so signing out has nothing
 * to clear.
 */
public final class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
        // No Firebase session exists in this build.
    }
}
