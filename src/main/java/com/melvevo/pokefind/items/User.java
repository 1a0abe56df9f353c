/*
 * Holds a user's backend id, name and email; only the id can be read back through a getter.
 */
package com.melvevo.pokefind.items;

/**
 * The signed-in user as the backend registered it; AppPreferences keeps it as Gson JSON.
 */
public class User {
    private String id;
    private String name;
    private String email;

    public User(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return this.id;
    }
}
