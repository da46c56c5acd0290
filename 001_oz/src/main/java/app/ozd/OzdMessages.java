package app.ozd;

import oz.viewer.resource.Messages;

/**
 * Messages of the OZD readers: the viewer's message for the text, followed by the error code.
 */
public class OzdMessages {
    private OzdMessages() {
    }

    public static String format(String message, int code) {
        return Messages.getMessage(message) + " (" + code + ")";
    }
}
