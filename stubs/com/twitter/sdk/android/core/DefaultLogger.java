// Stand-in for Twitter Kit's DefaultLogger: a log level handed to TwitterConfig.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    public DefaultLogger(int level) {
    }
}
