package io.caltevia.sdk;

/**
 * The app this SDK was initialised for; its id goes into every connection URL as app_id.
 */
public class App {

    private String id;

    App(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
