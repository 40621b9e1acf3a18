// Stand-in for Twitter Kit's models.User: the account verify_credentials answers with.
package com.twitter.sdk.android.core.models;

public class User {
    public final long id;

    public User(long id) {
        this.id = id;
    }
}
