/*
 * Stand-in for FullStory's com.fullstory.FSSessionData (see FS.java): the data of a recording
 * session.
 */
package com.fullstory;

public class FSSessionData {
    private final String currentSessionURL;

    public FSSessionData(String currentSessionURL) {
        this.currentSessionURL = currentSessionURL;
    }

    public String getCurrentSessionURL() {
        return currentSessionURL;
    }
}
