/*
 * Adds a trusted flag to the basic Reply.
 */
package net.fenratix.android.feed.models;

import net.fenratix.android.api.responses.Reply;

public class ValidateEmailReply extends Reply {
  boolean trusted;

  public boolean isTrusted() {
    return trusted;
  }
}
