/*
 * Extends MediaPlayer to track its own playback state. It registers itself for the prepared,
 * completion, error and video-size callbacks and records each change of state before forwarding it
 * to a single StateListener. The overridden prepare, start, pause, stop and isPlaying methods
 * check that state, so calls made in the wrong phase are skipped instead of reaching MediaPlayer.
 */
package net.fenratix.android.media;

import android.media.MediaPlayer;
import androidx.annotation.Nullable;

import java.io.IOException;

public class StateAwareMediaPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private StateListener listener;
    private State state = State.NONE;


    private StateAwareMediaPlayer() {
    }

    /**
     * Registers this object for all four callbacks; replacing any of these listeners on the player
     * stops the state from updating for that event.
     */
    public StateAwareMediaPlayer(StateListener newListener) {
        listener = newListener;
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
        setOnVideoSizeChangedListener(this);
    }

    public State getState() {
        return state;
    }

    /**
     * prepare and prepareAsync call through to MediaPlayer only in these idle states.
     */
    public boolean isIdle() {
        return state == State.NONE || state == State.STOPPED || state == State.ERROR;
    }

    public boolean isReady() {
        return state != State.NONE && state != State.PREPARING;
    }

    @Override public void prepare() throws IOException, IllegalStateException {

        // if player already prepared
        if (!isIdle()) {
            notifyPrepared();
            return;
        }

        updateState(State.PREPARING, null);
        super.prepare();
    }

    @Override public void prepareAsync() throws IllegalStateException {
        // if player already prepared
        if (!isIdle()) {
            notifyPrepared();
            return;
        }

        updateState(State.PREPARING, null);
        super.prepareAsync();
    }

    private void notifyPrepared() {
        listener.onStateChanged(State.PREPARED, null);
    }

    @Override public void start() throws IllegalStateException {
        // Only NONE is filtered out; every other state reaches MediaPlayer.start, which can throw
        // IllegalStateException.
        if (state == State.NONE) {
            return;
        }
        super.start();
        updateState(State.STARTED, null);
    }

    @Override public void pause() throws IllegalStateException {
        // isPlaying is false in the idle states, so pausing or stopping from those states is
        // ignored.
        if (state == State.NONE || !isPlaying()) {
            return;
        }
        super.pause();
        updateState(State.PAUSED, null);
    }

    @Override public void stop() throws IllegalStateException {
        if (state == State.NONE || !isPlaying()) {
            return;
        }
        super.stop();
        updateState(State.STOPPED, null);
    }

    /**
     * In the idle states this answers false without calling MediaPlayer.isPlaying.
     */
    @Override public boolean isPlaying() {
        if (isIdle()) {
            return false;
        }
        return super.isPlaying();
    }

    @Override public void onPrepared(MediaPlayer mp) {
        updateState(State.PREPARED, null);
    }

    @Override public void onCompletion(MediaPlayer mp) {
        // Because onError returns false, MediaPlayer follows an error with onCompletion; this
        // check keeps ERROR from being overwritten by COMPLETED.
        if (state == State.ERROR) {
            return;
        }
        updateState(State.COMPLETED, null);
    }

    @Override public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        PlayerEvent event = new PlayerEvent();
        event.setVideoSize(width, height);
        // SET_VIDEO_SIZE replaces the playback state, so afterwards getState reports it instead
        // of, for example, STARTED.
        updateState(State.SET_VIDEO_SIZE, event);
    }

    @Override public boolean onError(MediaPlayer mp, int what, int extra) {
        // reset returns the player to MediaPlayer's idle state. ERROR counts as idle here, so
        // prepare can run again once a new data source is set.
        mp.reset();

        PlayerEvent event = new PlayerEvent();
        event.setErrorInfo(what, extra);
        updateState(State.ERROR, event);
        return false;
    }

    private void updateState(State newState, @Nullable PlayerEvent event) {
        // The field is set before the listener is notified, so a listener that calls getState sees
        // the new value.
        state = newState;
        listener.onStateChanged(state, event);
    }

    public interface StateListener {
        void onStateChanged(State newState, PlayerEvent event);
    }

    /**
     * This class only ever assigns NONE, PREPARING, PREPARED, COMPLETED, SET_VIDEO_SIZE, STARTED,
     * PAUSED, STOPPED and ERROR.
     */
    public enum State {
        NONE,
        PREPARING,
        PREPARED,

        COMPLETED,
        BUFFERING_UPDATE,
        SEEK_COMPLETE,

        SET_VIDEO_SIZE,

        STARTED,
        PAUSED,
        STOPPED,
        SKIPPED,
        TIMED_TEXT,
        ERROR,
        INFO,
        SUBTITLE_DATA,
        META_DATA
    }

    /**
     * Carries either video dimensions or error codes; any field not set for an event stays 0.
     */
    public class PlayerEvent {

        int width;
        int height;
        int errorWhat;
        int errorExtra;

        public void setErrorInfo(int errorWhat, int errorExtra) {
            this.errorWhat = errorWhat;
            this.errorExtra = errorExtra;
        }

        public void setVideoSize(int w, int h) {
            width = w;
            height = h;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getErrorWhat() {
            return errorWhat;
        }
    }
}
