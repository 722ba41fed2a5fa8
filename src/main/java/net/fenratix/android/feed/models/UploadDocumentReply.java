/*
 * Adds a photo URL field to the basic Reply.
 */
package net.fenratix.android.feed.models;

import net.fenratix.android.api.responses.Reply;

public class UploadDocumentReply extends Reply {
    String photoUrl;
}
