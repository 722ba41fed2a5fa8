/*
 * Stand-in for FullStory's com.fullstory.FSOnReadyListener (see FS.java): called once a recording
 * session is ready. No session starts in the stand-in, so it is never called.
 */
package com.fullstory;

public interface FSOnReadyListener {
    void onReady(FSSessionData sessionData);
}
