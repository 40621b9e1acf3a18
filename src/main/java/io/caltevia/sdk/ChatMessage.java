package io.caltevia.sdk;

import java.util.Map;

/**
 * One frame from the server: "t" names the command or event, "r" is the number of the request a
 * reply answers (absent on events), "d" the payload and "e" the error of a failed request.
 */
class ChatMessage {
    String t;
    Integer r;
    Map d;
    Map e;
}
