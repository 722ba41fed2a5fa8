/*
 * Reply to adding a phone number, carrying the via value that is forwarded to code entry.
 */
package net.fenratix.android.signup.addphonenumber;

import net.fenratix.android.api.responses.Reply;

public class AddPhoneNumberReply extends Reply {

    int codeLength;
    String via;

    public String getVia() {
        return via;
    }
}
