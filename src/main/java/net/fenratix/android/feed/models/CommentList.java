/*
 * Holds one page of comments from the server together with the list's id and a map of the users
 * those comments refer to, exposed through HasUsers.
 */
package net.fenratix.android.feed.models;

import java.util.Map;

import net.fenratix.android.api.ApiCaller;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.responses.ResultList;

public class CommentList extends ResultList<Comment> implements ApiCaller.HasUsers {

    private static final long serialVersionUID = 1;

    private String id;
    Map<String, BasicUser> users;

    @Override
    public Map<String, BasicUser> getUsers() {
        return users;
    }

    public String getId() {
        return id;
    }
}
