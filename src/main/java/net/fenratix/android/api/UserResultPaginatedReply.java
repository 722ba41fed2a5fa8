/*
 * Fixes ResultPaginatedReply's type parameter to User for paginated user results.
 */
package net.fenratix.android.api;

import net.fenratix.android.api.responses.ResultPaginatedReply;

public class UserResultPaginatedReply extends ResultPaginatedReply<User> {

}
