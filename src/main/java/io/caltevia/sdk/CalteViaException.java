package io.caltevia.sdk;

/**
 * An error answered by the chat server (the "e" part of a reply) or met on the way to it.
 */
public class CalteViaException extends Exception {

    public CalteViaException(String message) {
        super(message);
    }
}
