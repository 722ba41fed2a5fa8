/*
 * Message payload made of a subject, a body and an optional About reference, which is an
 * identifiable item with a type name.
 */
package net.fenratix.android.messages;

import net.fenratix.android.api.BaseIdentifiable;
import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class Message {
    public static class About extends BaseIdentifiable {
        String type;
    }

    String subject;
    String body;
    About about;

    public Message(String subject, String body) {
        this.subject = subject;
        this.body = body;
    }

    /**
     * The two-argument constructor leaves about null.
     */
    public Message(String subject, String body, About about) {
        this(subject, body);
        this.about = about;
    }
}
