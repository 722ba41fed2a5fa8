/*
 * Plays a video through a MediaPlayer into an external OES texture, draws each new frame through a
 * GPUFilter on the GLSurfaceView thread, and can re-encode the filtered video to an MP4 in the app
 * cache. Encoding takes one of two paths: if the ippresample native library loads, a MediaComposer
 * transcodes the source with a rotation effect; otherwise, or if that setup throws, the player is
 * rewound and played once while drawn frames go to the VideoRecorder. On the second path,
 * recordState moves from SHOULD_START (dispatchEncoding) to WAITING_TO_START (onDrawFrame starts
 * the recorder) to IN_PROGRESS (ProgressListener), and playback completion stops the recorder. GL
 * work runs in the renderer callbacks, while attaching the player to a new Surface is posted to
 * the main thread, so mediaPlayer, surface and recordState are touched from several threads.
 */
package net.fenratix.android.gpuvideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Surface;

import com.intel.inde.mp.IProgressListener;
import com.intel.inde.mp.MediaComposer;
import com.intel.inde.mp.Uri;
import com.intel.inde.mp.android.AudioFormatAndroid;
import com.intel.inde.mp.android.VideoFormatAndroid;
import com.intel.inde.mp.domain.MediaFormatType;
import com.intel.inde.mp.domain.MediaSource;
import com.intel.inde.mp.domain.Pair;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GlUtil;
import jp.co.cyberagent.android.gpuimage.TextureRotationUtil;

import net.fenratix.android.api.OAuthToken;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.media.StateAwareMediaPlayer;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.DebugLog;

public class GPUVideoRenderer implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer
{
    /**
     * Four (s, t) pairs in the same corner order as CUBE_VERTICES, so each quad corner samples the
     * matching corner of the video texture.
     */
    private static final float[] TEXTURE_COORDS = {0, 0, 1, 0, 0, 1, 1, 1};

    /**
     * Static, so every renderer instance clears to the same colour; all zero gives transparent
     * black.
     */
    private static float clearRed   = 0.0f;
    private static float clearGreen = 0.0f;
    private static float clearBlue  = 0.0f;
    private static float clearAlpha = 0.0f;

    /**
     * Full-screen quad in clip space, ordered as a triangle strip (bottom-left, bottom-right,
     * top-left, top-right).
     */
    static final float CUBE_VERTICES[] = {
            -1.0f, -1.0f, // left bottom
            +1.0f, -1.0f, // right bottom
            -1.0f, +1.0f, // left top
            +1.0f, +1.0f, // right top
    };

    /**
     * Receives state changes from every player that setDataSource creates.
     */
    private final MediaPlayerListener playerListener = new MediaPlayerListener();

    // Encoding
    private VideoRecorder recorder;
    /**
     * Non-null while an encode is running; isEncoding reads it, and failure paths reset it to
     * null.
     */
    private EncodingAlgorithm encodingAlgorithm;
    /**
     * Stored by setOutputSize and read only when the frame recorder starts; if null then,
     * onDrawFrame substitutes 720x1280.
     */
    private CaseFile.Size outputSize;
    /**
     * Assigned by createOutputFile or by the recorder start in onDrawFrame, and later handed to
     * EncodingCallback.onFinished.
     */
    private File outputFile;
    private EncodingCallback encodingCallback;
    private final ProgressListener progressListener = new ProgressListener();
    private String sourceUri;
    protected MediaComposer composer;
    protected final String videoMimeType = "video/avc";
    /**
     * Passed to setVideoBitRateInKBytes, so it is read in kilobytes.
     */
    protected int videoBitRate = 5000;
    protected int encodeWidth;
    protected int encodeHeight;
    protected final int videoFrameRate = 30;
    protected final int videoIFrameInterval = 1;
    protected final String audioMimeType = "audio/mp4a-latm";
    protected final int audioSampleRate = 48000;
    protected final int audioChannelCount = 2;
    /**
     * 96 * 1024 = 98304, passed to setAudioBitrateInBytes.
     */
    protected final int audioBitRate = 96 * 1024;

    // Source
    protected final MediaSourceProvider mediaSourceProvider = new MediaSourceProvider(App.getContext());
    private SurfaceTexture surfaceTexture;
    /**
     * Drives what onDrawFrame does with each frame; written by the GL thread, by dispatchEncoding,
     * and by both listener classes.
     */
    private VideoRecordState recordState = VideoRecordState.NOT_STARTED;
    private RendererCallback rendererCallback;
    private StateAwareMediaPlayer mediaPlayer;
    private Surface surface;
    boolean looping = true;
    boolean autoPlay = true;
    /**
     * Together with lastTimestamp, this keeps a frame out of the recording until the texture
     * timestamp has changed after recording began. lastTimestamp is -1 until the first frame with
     * a surface texture is processed.
     */
    private boolean timestampAdvanced = false;
    private long lastTimestamp = -1L;

    /**
     * -1 means no GL texture has been generated yet; setPlayer will not attach a surface while
     * this is -1.
     */
    @SuppressWarnings("FieldCanBeLocal") private int textureId = -1;
    /**
     * Default frame size, overwritten by setupComposer with the source video's real dimensions.
     */
    protected int frameWidth = 640;
    protected int frameHeight = 480;

    /**
     * Direct native-order buffer that GL reads vertices from; 8 floats at 4 bytes each gives 32
     * bytes.
     */
    private FloatBuffer cubeBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    /**
     * Sized from GPUImage's no-rotation table but filled with TEXTURE_COORDS in the constructor.
     */
    private FloatBuffer textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();

    private GPUFilter filter;

    public GPUVideoRenderer(GPUFilter filter)
    {
        // Position is reset to 0 after filling so the filter reads from the first coordinate.
        cubeBuffer.put(CUBE_VERTICES).position(0);
        textureBuffer.put(TEXTURE_COORDS).position(0);
        this.filter = filter;

        // The frame recorder is created only on API level 18 and above; on older devices recorder
        // stays null.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
        {
            recorder = new MuxerVideoRecorder(App.getContext(), progressListener);
        }
    }

    public GPUVideoRenderer()
    {
        this(new GPUFilter());
    }

    public boolean isEncoding()
    {
        return encodingAlgorithm != null;
    }

    /**
     * The old filter is destroyed before it is replaced. The new one starts uninitialised, so the
     * next setupSurface call initialises it and also recreates the texture and SurfaceTexture.
     */
    public void setFilter(GPUFilter filter)
    {
        if ( this.filter != null )
        {
            this.filter.destroy();
        }

        this.filter = filter;
    }

    /**
     * Releases the filter, the SurfaceTexture and the player, in that order, nulling each field so
     * a second call does nothing.
     */
    public void release()
    {
        if ( filter != null )
        {
            filter.destroy();
            filter = null;
        }

        if ( surfaceTexture != null )
        {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if ( mediaPlayer != null )
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setOutputSize(int width, int height)
    {
        setOutputSize(new CaseFile.Size(width, height));
    }

    /**
     * Only stores the size for the recorder; updateBuffers reloads the constant geometry and
     * passes the cube rect to the filter.
     */
    public void setOutputSize(CaseFile.Size size)
    {
        this.outputSize = size;
        updateBuffers();
    }

    public void setCallback(RendererCallback callback)
    {
        this.rendererCallback = callback;
    }

    /**
     * Sets the output size and callback, then prefers the file-source composer when the native
     * library loads. Any exception from that path falls back to recording from the media player.
     */
    public void startEncoding(
            @NonNull EncodingCallback callback,
            CaseFile.Size outputSize,
            @NonNull String sourceUri,
            int rotationAngle)
    {
        setOutputSize(outputSize);
        encodingCallback = callback;

        this.sourceUri = sourceUri;

        if ( isIppAvailable() )
        {
            encodeFromFile(rotationAngle);
        }
        else
        {
            encodeFromMediaPlayer(rotationAngle);
        }
    }

    /**
     * The player is stopped and released only after the composer has started and the callback has
     * run. If anything before that throws, the player still exists and the media-player fallback
     * can use it.
     */
    private void encodeFromFile(int rotationAngle)
    {
        try
        {
            encodingAlgorithm = EncodingAlgorithm.FileSource;
            dispatchEncoding(encodingAlgorithm, rotationAngle);

            encodingCallback.onEncodingStarted(encodingAlgorithm);

            if ( mediaPlayer != null )
            {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

        }
        catch ( Exception e )
        {
            encodeFromMediaPlayer(rotationAngle);
        }
    }

    /**
     * This is the last resort: on failure the error goes to the callback and encodingAlgorithm
     * returns to null, so isEncoding reports false.
     */
    private void encodeFromMediaPlayer(int rotationAngle)
    {
        try
        {
            encodingAlgorithm = EncodingAlgorithm.MediaPlayerSource;
            dispatchEncoding(encodingAlgorithm, rotationAngle);

            encodingCallback.onEncodingStarted(encodingAlgorithm);
        }
        catch ( Exception e )
        {
            encodingCallback.onError(e);
            encodingAlgorithm = null;
        }
    }

    /**
     * System.loadLibrary throws UnsatisfiedLinkError when the library cannot be found or loaded;
     * only that error is turned into false.
     */
    private boolean isIppAvailable()
    {
        try
        {
            System.loadLibrary("ippresample");
            return true;
        }
        catch ( UnsatisfiedLinkError err )
        {
            return false;
        }
    }

    private void dispatchEncoding(EncodingAlgorithm algorithm, int rotationAngle) throws Exception
    {
        switch ( algorithm )
        {
            // Reserves a fresh cache file. createNewFile returns false if the name was taken after
            // the existence check, and that aborts this path with an exception.
            case FileSource:
                File outputFile = createOutputFile();

                if ( !outputFile.createNewFile() )
                {
                    throw new IllegalStateException("Unable to create output file");
                }

                String targetFile = outputFile.getPath();

                startComposer(sourceUri, targetFile, rotationAngle);
                break;

            case MediaPlayerSource:
                if ( mediaPlayer == null )
                {
                    throw new IllegalStateException("Attempted to encode without setting a datasource");
                }

                // Puts the player back at the start so the recording covers the whole video,
                // pausing first if it is already playing.
                if ( mediaPlayer.isPlaying() )
                {
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(0);
                }
                else if ( mediaPlayer.isReady() )
                {
                    mediaPlayer.seekTo(0);
                }

                // Completion never fires for a looping player, so looping is off while recording.
                mediaPlayer.setLooping(false);

                // A ready player is started at once. Otherwise playback starts from
                // onPlayerPrepared only when autoPlay is set.
                if ( mediaPlayer.isReady() )
                {
                    playerListener.onStarted();
                }

                // Recording itself starts in onDrawFrame, because the recorder must be set up on
                // the GL thread.
                recordState = VideoRecordState.SHOULD_START;
                break;

            default:
                break;
        }
    }

    /**
     * H.264 ("video/avc") at 30 fps with an I-frame interval of 1, at the size that setupComposer
     * worked out.
     */
    protected void configureVideoFormat(MediaComposer composer, int encodeWidth, int encodeHeight)
    {
        VideoFormatAndroid targetVideoFormat = new VideoFormatAndroid(videoMimeType, encodeWidth, encodeHeight);
        targetVideoFormat.setVideoBitRateInKBytes(videoBitRate);
        targetVideoFormat.setVideoFrameRate(videoFrameRate);
        targetVideoFormat.setVideoIFrameInterval(videoIFrameInterval);
        composer.setTargetVideoFormat(targetVideoFormat);
    }

    /**
     * AAC-LC, 48 kHz, stereo.
     */
    protected void configureAudioFormat(MediaComposer composer)
    {
        AudioFormatAndroid audioFormatAndroid = new AudioFormatAndroid(
                audioMimeType,
                audioSampleRate,
                audioChannelCount);
        audioFormatAndroid.setAudioBitrateInBytes(audioBitRate);
        audioFormatAndroid.setAudioProfile(MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        composer.setTargetAudioFormat(audioFormatAndroid);
    }

    /**
     * First builds a media source from the plain URI. If that throws, it retries with an
     * Authorization header carrying the current OAuth bearer token. It then reads the source frame
     * size and derives the encode size.
     */
    protected void setupComposer(MediaComposer composer, String from, String to, int totalRotation) throws IOException
    {
        MediaSource mediaSource;

        try
        {
            mediaSource = mediaSourceProvider.createMediaSource(from);
        }
        catch ( Exception e )
        {
            DebugLog.log("Unable to create media source", e);
            Uri source = new Uri(from);
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + OAuthToken.getCurrent().getAccessToken());

            mediaSource = mediaSourceProvider.createMediaSource(source, headers);
        }

        // A null source from either attempt aborts the composer path, which lets encodeFromFile
        // fall back.
        if ( mediaSource == null )
        {
            DebugLog.log("Media Source was null");
            throw new IllegalStateException("Media Source was null");
        }

        VideoFormatAndroid sourceVideoFormat = (VideoFormatAndroid) mediaSource.getMediaFormatByType(MediaFormatType.VIDEO);
        frameWidth = sourceVideoFormat.getVideoFrameSize().width();
        frameHeight = sourceVideoFormat.getVideoFrameSize().height();

        encodeWidth = frameWidth;
        encodeHeight = frameHeight;

        // For quarter turns the output dimensions are swapped; for example a 1920x1080 source with
        // totalRotation 90 encodes at 1080x1920.
        if ( totalRotation == 90 || totalRotation == 270 )
        {
            encodeWidth = frameHeight;
            encodeHeight = frameWidth;
        }

        composer.addSourceFile(new Uri(from));
        composer.setTargetFile(to);

        configureVideoFormat(composer, encodeWidth, encodeHeight);
        configureAudioFormat(composer);
    }

    /**
     * The source's own rotation and the filter's rotation are added modulo 360; for example 270 +
     * 180 = 450, and 450 % 360 = 90. The filter must be an EglFilter; if the cast fails, the
     * exception reaches encodeFromFile, which falls back.
     */
    protected void startComposer(String from, String to, int rotation) throws Exception
    {
        composer = new MediaComposer(mediaSourceProvider, progressListener);

        int totalRotation = (rotation + filter.getRotation()) % 360;

        RotationVideoEffect rotationVideoEffect = new RotationVideoEffect(totalRotation,
                mediaSourceProvider.getEglUtil(),
                (EglFilter) filter);

        setupComposer(composer, from, to, totalRotation);
        rotationVideoEffect.setSegment(new Pair<>(0L, 0L));

        composer.addVideoEffect(rotationVideoEffect);
        composer.start();
    }

    /**
     * Picks names from the first 8 characters of a random UUID plus ".mp4" until one does not
     * exist in the cache directory. It also stores the result in outputFile so onMediaDone can
     * report it.
     */
    private File createOutputFile()
    {
        do
        {
            outputFile = new File(App.getContext().getCacheDir(), UUID.randomUUID().toString().substring(0, 8) + ".mp4");
        }
        while ( outputFile.exists() );

        return outputFile;
    }

    /**
     * Any previous player is stopped and released first. The new player is prepared only once the
     * GL surface exists; see setPlayer. Failures go to rendererCallback, if one is set.
     */
    public void setDataSource(String src, Map<String, String> headers, Context context)
    {
        if ( mediaPlayer != null )
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        StateAwareMediaPlayer newMediaPlayer = new StateAwareMediaPlayer(playerListener);

        try
        {
            newMediaPlayer.setDataSource(context, android.net.Uri.parse(src), headers);
            newMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            setPlayer(newMediaPlayer);
        }
        catch ( Exception e )
        {
            if ( rendererCallback != null )
            {
                rendererCallback.onError(e);
            }
        }
    }

    /**
     * Accepts only an idle player. If the texture, SurfaceTexture and Surface are not all ready
     * yet, the player is just stored; the runnable posted by setupSurface calls this again later
     * to attach and prepare it.
     */
    private void setPlayer(StateAwareMediaPlayer player)
    {
        if ( player == null || !player.isIdle() )
        {
            return;
        }

        this.mediaPlayer = player;

        if ( textureId != -1 && surfaceTexture != null && surface != null )
        {
            mediaPlayer.setSurface(surface);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Looping stays off while a recording is pending, because the recording ends on
            // playback completion.
            mediaPlayer.setLooping(looping && recordState != VideoRecordState.SHOULD_START);
            mediaPlayer.prepareAsync();
        }
    }

    public void clearScreen()
    {
        // Clears both colour and depth before each frame, using the shared static clear colour.
        GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);

        checkGlError("GLES20.glClearColor");

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        checkGlError("GLES20.glClear");
    }

    /**
     * NONE stands for "no player created yet".
     */
    public StateAwareMediaPlayer.State getPlayerState()
    {
        if ( mediaPlayer == null )
        {
            return StateAwareMediaPlayer.State.NONE;
        }
        return mediaPlayer.getState();
    }

    /**
     * Exceptions from the player's state check are logged and reported as not playing.
     */
    public boolean isPlaying()
    {
        boolean isPlaying = false;

        try
        {
            if ( mediaPlayer != null && mediaPlayer.isPlaying() )
            {
                isPlaying = true;
            }
        }
        catch ( Exception e )
        {
            DebugLog.log("Exception checking isPlaying", e);
        }

        return isPlaying;
    }

    /**
     * Left empty: onDrawFrame pulls the newest frame with updateTexImage on each draw, without
     * relying on this notification.
     */
    @Override public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {

    }

    /**
     * For each frame: lazily set up the filter and texture, clear, pull the latest video frame,
     * and skip the rest until the texture has a timestamp. Then, depending on recordState, draw
     * and record, draw only, or skip drawing. A pending recording is started last.
     */
    @Override public void onDrawFrame(GL10 gl)
    {
        checkGlError("Start of onDrawFrame");

        setupSurface();

        clearScreen();

        if ( surfaceTexture != null )
        {
            // CONSUMER - here surfaceTexture consumes frame added by MediaPlayer to OES Texture
            try
            {
                // Skip this frame if the texture can't be updated
                surfaceTexture.updateTexImage();
            }
            catch ( Exception e )
            {
                return;
            }
            // Copies the SurfaceTexture transform into the filter so the video is sampled with the
            // correct orientation.
            surfaceTexture.getTransformMatrix(filter.getTextureMatrix());

            if ( surfaceTexture.getTimestamp() == 0 )
            {
                // No timestamp yet, surfaceTexture is not ready
                return;
            }

            // timestampAdvanced becomes true once the current timestamp differs from the previous
            // frame's, whether lower (for example after the rewind) or higher; equal timestamps
            // leave it unchanged.
            if ( recordState == VideoRecordState.IN_PROGRESS )
            {
                // Only record once the timestamp has changed since recording started

                if ( !timestampAdvanced && lastTimestamp > surfaceTexture.getTimestamp() )
                {
                    timestampAdvanced = true;
                }
                else if ( lastTimestamp < surfaceTexture.getTimestamp() )
                {
                    timestampAdvanced = true;
                }
            }

            if ( recordState == VideoRecordState.IN_PROGRESS )
            {
                if ( timestampAdvanced && recorder.canRecordFrame() )
                {
                    float duration = mediaPlayer.getDuration();
                    // Progress is position over duration as a float; for example 15000 ms into a
                    // 60000 ms video gives 0.25.
                    float progress = mediaPlayer.getCurrentPosition() / duration;

                    if ( encodingCallback != null )
                    {
                        encodingCallback.onProgress(progress);
                    }

                    // Draw texture
                    drawFrame();

                    // Record frame
                    recorder.recordFrame();
                }
            }
            else
            {
                // In WAITING_TO_START and the other states, frames are shown but not recorded. In
                // SHOULD_START nothing is drawn.
                if ( recordState != VideoRecordState.SHOULD_START )
                {
                    drawFrame();
                }
            }

            // Starts the recorder on the GL thread, because the recorder records frames drawn in
            // this GL context. The state then waits for ProgressListener.onMediaStart to move it
            // to IN_PROGRESS. If start throws, recording is abandoned and the encoding callback is
            // told of the error.
            if ( recordState == VideoRecordState.SHOULD_START )
            {
                do
                {
                    outputFile = new File(App.getContext().getCacheDir(), UUID.randomUUID().toString().substring(0, 8) + ".mp4");
                }
                while ( outputFile.exists() );

                if ( outputSize == null )
                {
                    outputSize = new CaseFile.Size(720, 1280);
                }

                int width, height;

                // Quarter-turn filter rotations swap the recorder size; for example the default
                // 720x1280 becomes width 1280, height 720.
                if ( filter.getRotation() == 90 || filter.getRotation() == 270 )
                {
                    width = outputSize.height;
                    height = outputSize.width;
                }
                else
                {
                    width = outputSize.width;
                    height = outputSize.height;
                }

                recorder.setWidth(width);
                recorder.setHeight(height);

                try
                {
                    recorder.start(outputFile.getAbsolutePath());
                    // Stays in WAITING_TO_START until ProgressListener.onMediaStart moves it to
                    // IN_PROGRESS.
                    recordState = VideoRecordState.WAITING_TO_START;
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                    recordState = VideoRecordState.NOT_STARTED;
                    encodingAlgorithm = null;

                    if ( mediaPlayer != null )
                    {
                        // Restores the looping setting that dispatchEncoding turned off for the
                        // recording.
                        mediaPlayer.setLooping(looping);
                    }

                    if ( encodingCallback != null )
                    {
                        encodingCallback.onError(e);
                    }
                }
            }

            // Stored after every frame that has a timestamp, as the baseline for the next
            // comparison.
            lastTimestamp = surfaceTexture.getTimestamp();
        }

        // Wait for all GL commands to complete
        GLES20.glFinish();
    }

    /**
     * Keeps the viewport and the filter's output size matched to the surface size.
     */
    @Override public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        checkGlError("Start of onSurfaceChanged");
        GLES20.glViewport(0, 0, width, height);

        filter.onOutputSizeChanged(width, height);

        checkGlError("End of onSurfaceChanged");
    }

    @Override public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        checkGlError("Start of onSurfaceCreated");

        setupSurface();

        checkGlError("End of onSurfaceCreated");
    }

    public float[] getCubeVertices()
    {
        return CUBE_VERTICES;
    }

    /**
     * Reads the first, second, third and sixth vertex floats; for CUBE_VERTICES this gives left
     * -1, top -1, right +1, bottom +1.
     */
    public RectF getCubeRect()
    {
        float[] vertices = getCubeVertices();

        RectF rect = new RectF();
        rect.left = vertices[0];
        rect.top = vertices[1];
        rect.bottom = vertices[(0 + 1) * 4 + 1];
        rect.right = vertices[2];
        return rect;
    }

    /**
     * If the player is already ready, this starts playback immediately, whatever autoPlay is set
     * to.
     */
    public void setPlaybackOptions(boolean looping, boolean autoPlay)
    {
        this.looping = looping;
        this.autoPlay = autoPlay;

        if ( mediaPlayer != null && mediaPlayer.isReady() )
        {
            playerListener.onStarted();
        }
    }

    /**
     * Recording lifecycle for the media-player path: SHOULD_START -> WAITING_TO_START ->
     * IN_PROGRESS -> HAS_FINISHED. Errors return the state to NOT_STARTED.
     */
    private enum VideoRecordState
    {
        NOT_STARTED,
        SHOULD_START,
        WAITING_TO_START,
        IN_PROGRESS,
        HAS_FINISHED,
    }

    public enum EncodingAlgorithm
    {
        FileSource, MediaPlayerSource
    }

    /**
     * Binds the filter program and the external video texture to unit 0 before the filter draws
     * the quad with the shared vertex and texture buffers.
     */
    @SuppressLint("WrongCall")
    private void drawFrame()
    {
        GLES20.glUseProgram(filter.getProgram());

        checkGlError("glUseProgram");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        checkGlError("glUniformMatrix4fv");

        filter.onDraw(textureId, cubeBuffer, textureBuffer);

        checkGlError("filter.onDraw");
    }

    private void updateBuffers()
    {
        float[] cubeVertices = getCubeVertices();
        float[] textureCoordinates = TEXTURE_COORDS;

        cubeBuffer.clear();
        cubeBuffer.put(cubeVertices).position(0);
        textureBuffer.clear();
        textureBuffer.put(textureCoordinates).position(0);

        filter.setCubeRect(getCubeRect());
    }

    /**
     * Runs only while the filter is uninitialised, that is on first use and after setFilter. Each
     * run replaces the texture, SurfaceTexture and Surface, then hands the player to the new
     * surface on the main thread.
     */
    private void setupSurface()
    {
        if ( filter.isInitialized() )
        {
            return;
        }

        filter.init();

        // The old surface is released only once the player has moved to the new one, so the
        // player never draws into an abandoned surface.
        final SurfaceTexture oldSurfaceTexture = surfaceTexture;
        final Surface oldSurface = surface;

        if ( textureId != -1 )
        {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        textureId = textures[0];

        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);

        surface = new Surface(surfaceTexture);

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        checkGlError("glBindTexture textureId");

        // Nearest filtering when minifying, linear filtering when magnifying.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        GlUtil.checkGlError("GLES20.glTexParameterf");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run()
            {
                // A player already past idle just switches surfaces. An idle player goes through
                // setPlayer, which can now attach the surface and call prepareAsync.
                if ( mediaPlayer != null && !mediaPlayer.isIdle() )
                {
                    mediaPlayer.setSurface(surface);
                }
                else
                {
                    setPlayer(mediaPlayer);
                }

                if ( oldSurface != null )
                {
                    oldSurface.release();
                }

                if ( oldSurfaceTexture != null )
                {
                    oldSurfaceTexture.release();
                }
            }
        });
    }

    /**
     * glGetError returns one queued error flag per call, so this loops until GL_NO_ERROR and logs
     * every pending error under the given label.
     */
    private void checkGlError(String op)
    {
        int error;

        while ( (error = GLES20.glGetError()) != GLES20.GL_NO_ERROR )
        {
            Log.e("VideoRender", op + ": glError " + error + " " + GLU.gluErrorString(error));
        }
    }

    /**
     * Shared by the MediaComposer and the frame recorder, so its state changes apply to whichever
     * encode path is running.
     */
    private class ProgressListener implements IProgressListener
    {
        private float lastProgress = 0.0f;

        @Override
        public void onMediaStart()
        {
            recordState = VideoRecordState.IN_PROGRESS;
        }

        @Override
        public void onMediaProgress(float progress)
        {
            // Only the composer's progress is forwarded; on the media-player path, onDrawFrame
            // reports progress from the player's position.
            if ( encodingAlgorithm == EncodingAlgorithm.FileSource )
            {
                lastProgress = progress;
                if ( encodingCallback != null )
                {
                    encodingCallback.onProgress(progress);
                }
            }
        }

        @Override
        public void onMediaDone()
        {
            // Reports the file last stored in outputFile, by createOutputFile or by the recorder
            // start.
            recordState = VideoRecordState.HAS_FINISHED;

            if ( encodingCallback != null )
            {
                encodingCallback.onFinished(outputFile);
            }
        }

        @Override
        public void onMediaPause()
        {
        }

        @Override
        public void onMediaStop()
        {
        }

        @Override
        public void onError(Exception exception)
        {
            DebugLog.log("Encoding error ", exception);
            // Resets the recording state so a later encode can start again from SHOULD_START.
            recordState = VideoRecordState.NOT_STARTED;

            if ( encodingCallback != null )
            {
                encodingCallback.onError(exception);
            }
        }
    }

    /**
     * Maps player state changes to renderer and encoding actions; other states are ignored.
     */
    private class MediaPlayerListener implements StateAwareMediaPlayer.StateListener
    {
        @Override
        public void onStateChanged(StateAwareMediaPlayer.State newState, StateAwareMediaPlayer.PlayerEvent event)
        {
            switch ( newState )
            {
                case PREPARED:
                    onPlayerPrepared();
                    break;

                case ERROR:
                    onPlayerError(event);
                    break;

                case COMPLETED:
                    onPlaybackCompleted();
                    break;

                case SET_VIDEO_SIZE:
                    notifyVideoSize(event);
                    break;

                default:
                    break;
            }
        }

        public void notifyVideoSize(StateAwareMediaPlayer.PlayerEvent event)
        {
            if ( rendererCallback != null )
            {
                rendererCallback.onVideoSizeChanged(event.getWidth(), event.getHeight());
            }
        }

        /**
         * During a recording, completion ends it: the recorder is stopped and looping is restored.
         * Otherwise a non-looping player is rewound before onCompletion is reported, and both
         * steps are skipped when no renderer callback is set.
         */
        public void onPlaybackCompleted()
        {
            if ( recordState == VideoRecordState.IN_PROGRESS )
            {
                // Creating composition
                if ( recorder.isRecording() )
                {
                    recorder.stop();
                }

                if ( mediaPlayer != null )
                {
                    mediaPlayer.setLooping(looping);
                }
            }
            else
            {
                if ( rendererCallback != null )
                {
                    if ( mediaPlayer != null && !looping )
                    {
                        mediaPlayer.seekTo(0);
                    }

                    rendererCallback.onCompletion();
                }
            }
        }

        /**
         * With autoPlay off, the prepared player is only positioned at the start.
         */
        public void onPlayerPrepared()
        {
            if ( rendererCallback != null )
            {
                rendererCallback.onPrepared();
            }

            if ( autoPlay )
            {
                onStarted();
            }
            else
            {
                mediaPlayer.seekTo(0);
            }
        }

        /**
         * While the composer encodes from file, player errors are swallowed. Codes other than
         * unknown and server-died produce an Exception with a null message. The return value is
         * not used by onStateChanged.
         */
        public boolean onPlayerError(StateAwareMediaPlayer.PlayerEvent playerEvent)
        {
            final int what = playerEvent.getErrorWhat();

            if ( isEncoding() && encodingAlgorithm == EncodingAlgorithm.FileSource )
            {
                return true;
            }

            String message = what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                    ? "Media Error unknown: "
                    : what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? "Media Error server died: " : null;

            if ( rendererCallback != null )
            {
                rendererCallback.onError(new Exception(message));
            }

            return true;
        }

        /**
         * The renderer callback is told first, then the player is started, if there is one.
         */
        public void onStarted()
        {
            if ( rendererCallback != null )
            {
                rendererCallback.onStarted();
            }

            if ( mediaPlayer != null )
            {
                mediaPlayer.start();
            }
        }
    }

    /**
     * Playback events forwarded from the player listener to the view layer.
     */
    public interface RendererCallback
    {
        void onVideoSizeChanged(int width, int height);

        void onPrepared();

        void onStarted();

        void onCompletion();

        void onError(Exception exception);
    }

    /**
     * Encoding events for both algorithms. Progress is a fraction of the video: from player
     * position on the media-player path, from the composer on the file path.
     */
    public interface EncodingCallback
    {
        void onProgress(float progress);

        void onFinished(File file);

        void onError(Exception e);

        void onEncodingStarted(EncodingAlgorithm algorithm);
    }
}
