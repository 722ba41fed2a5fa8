/*
 * Plays a video through a MediaPlayer into a SurfaceTexture, draws each frame with a
 * RotationFilter, and can encode the filtered result to an MP4 in the cache directory. start()
 * transcodes the source with a MediaComposer if the native resampler loads. Otherwise, or if that
 * path throws, it restarts playback and lets a VideoRecorder record each drawn frame. Both paths
 * report through the shared ProgressListener, which moves RenderState and calls the
 * EncodeListener. On the player path the states run SHOULD_START, WAITING_TO_START (set in
 * onDrawFrame), IN_PROGRESS (onMediaStart), then HAS_FINISHED (onMediaDone).
 */
package app.video.effect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.intel.inde.mp.AudioFormat;
import com.intel.inde.mp.IProgressListener;
import com.intel.inde.mp.MediaComposer;
import com.intel.inde.mp.VideoFormat;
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
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import app.cases.ui.ListenableMediaPlayer;
import app.cases.ui.ListenableMediaPlayer.PlaybackInfo;
import app.cases.ui.ListenableMediaPlayer.PlayerState;
import app.cases.ui.ListenableMediaPlayer.StateListener;
import app.analytics.PlaybackEvent;

import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.OAuthToken;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;

@SuppressWarnings("WeakerAccess")
public class VideoRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
	/**
	 * This is the GL program used for drawing and the one encodeVideo casts to PixelateFilter.
	 * release() sets it to null.
	 */
	private RotationFilter filter;
	private FloatBuffer vertexBuffer, textureBuffer;

	/**
	 * These are the four corners in bottom-left, bottom-right, top-left, top-right order.
	 * TEXTURE_COORDS lists the matching corners of the whole texture in the same order.
	 */
	static final float VERTEX_COORDS[] = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
	private static final float TEXTURE_COORDS[] = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

	/**
	 * The draw loop and the ProgressListener callbacks both read and write this.
	 */
	private RenderState state = RenderState.NOT_STARTED;
	private final MediaPlayerListener playerListener = new MediaPlayerListener();
	private final ProgressListener progressListener = new ProgressListener();
	private CaptureControl recorder;
	private ListenableMediaPlayer player;
	private PlaybackListener playbackListener;

	private EncodeListener encodeListener;

	private String sourceUri;
	/**
	 * looping is passed to the player in attachPlayer. restartOnComplete decides in onPrepared
	 * whether playback starts or the player rewinds to 0.
	 */
	boolean looping = true;
	boolean restartOnComplete = true;

	private Surface surface;
	private SurfaceTexture surfaceTexture;

	/**
	 * encodeReady becomes true on the first IN_PROGRESS frame whose timestamp differs from the
	 * previous frame's, and nothing here resets it. lastTimestamp starts at -1, so any positive
	 * first timestamp counts as a change.
	 */
	private boolean encodeReady = false;
	private long lastTimestamp = -1;

	private static float clearRed = 0.0F;
	private static float clearGreen = 0.0F;
	private static float clearBlue = 0.0F;
	private static float clearAlpha = 0.0F;

	/**
	 * -1 means no GL texture exists yet. attachPlayer waits for a real id before handing the
	 * surface to the player.
	 */
	private int textureId = -1;
	protected MediaComposer composer;


	private SourceType sourceType;
	private File outputFile;

	protected int outputWidth;
	protected int outputHeight;
	/**
	 * These are overwritten from the source's frame size in configureSource.
	 */
	protected int videoWidth = 640;
	protected int videoHeight = 480;

	protected final String VIDEO_MIME_TYPE = "video/avc";
	protected int VIDEO_BITRATE_KBPS = 5000;
	protected final int FRAME_RATE = 30;
	protected final int I_FRAME_INTERVAL = 1;

	protected final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
	protected final int AUDIO_SAMPLE_RATE = 48000;
	protected final int AUDIO_CHANNELS = 2;
	/**
	 * 96 * 1024 = 98304, passed to setAudioBitrateInBytes.
	 */
	protected final int AUDIO_BITRATE = 96 * 1024;

	protected final HttpMediaObjectFactory mediaFactory = new HttpMediaObjectFactory
			(App.getAppContext());
	/**
	 * This sizes the recorder on the player path. It falls back to 720x1280 in onDrawFrame when
	 * null.
	 */
	private CaseFile.Size videoSize;

	public VideoRenderer(RotationFilter filter) {
		// The buffers are direct and in native byte order with 4 bytes per float, because GL reads
		// them outside the Java heap.
		vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(VERTEX_COORDS).position(0);
		// Sized from TEXTURE_NO_ROTATION and filled with TEXTURE_COORDS, so frames drawn before
		// the first updateBuffers map the whole picture.
		textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureBuffer.put(TEXTURE_COORDS).position(0);

		this.filter = filter;
		// The recorder reports through progressListener, so its start and finish move RenderState.
		recorder = new VideoRecorder(App.getAppContext(), progressListener);
	}

	@SuppressLint("WrongCall")
	private void drawFrame() {
		GLES20.glUseProgram(filter.getProgram());
		checkGlError("glUseProgram");

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

		checkGlError("glUniformMatrix4fv");
		filter.onDraw(textureId, vertexBuffer, textureBuffer);

		checkGlError("filter.onDraw");
	}

	private void attachPlayer(ListenableMediaPlayer player) {
		// Only an idle player is accepted. It is stored even when the surface is not ready, and
		// initTexture later posts this method again to attach it.
		if (player == null || !player.isIdle()) {
			return;
		}
		this.player = player;
		if (textureId != -1 && surfaceTexture != null && surface != null) {
			player.setSurface(surface);
			this.player.setScreenOnWhilePlaying(true);
			this.player.setLooping(looping);
			// prepareAsync leads to the PREPARED state, which MediaPlayerListener.onPrepared turns
			// into playback.
			this.player.prepareAsync();
		}
	}

	/**
	 * On success the preview player is stopped and released, because frames come from the file.
	 * Any exception in this block, including a ClassCastException from encodeVideo, switches to
	 * the player path.
	 */
	private void tryFileSource(int rotation) {
		try {
			sourceType = SourceType.FileSource;
			startEncoding(sourceType, rotation);
			encodeListener.onSourceSelected(sourceType);

			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}

		} catch (Exception e) {
			// Fall back to encoding from the player
			encodeFromPlayer(rotation);
		}
	}

	/**
	 * On failure the error goes to the listener, and sourceType is cleared so isSourceSet()
	 * returns false.
	 */
	private void encodeFromPlayer(int rotation) {
		try {
			sourceType = SourceType.MediaPlayerSource;
			startEncoding(sourceType, rotation);
			encodeListener.onSourceSelected(sourceType);
		} catch (Exception e1) {
			encodeListener.onEncodeError(e1);
			sourceType = null;
		}
	}

	/**
	 * The buffers are refilled from getVertexCoords(), which subclasses may override, and the
	 * filter gets the matching rectangle.
	 */
	private void updateBuffers() {
		float[] vertexCoords = getVertexCoords();
		vertexBuffer.clear();
		vertexBuffer.put(vertexCoords).position(0);

		textureBuffer.clear();
		textureBuffer.put(TEXTURE_COORDS).position(0);
		filter.setDefaultRect(getVertexRect());
	}

	private void startEncoding(SourceType sourceType, int rotation) throws Exception {
		switch (sourceType) {
			// The player is rewound if playing and started if ready. SHOULD_START makes the next
			// onDrawFrame set up the recorder instead of drawing.
			case MediaPlayerSource:
				if (player == null) {
					throw new IllegalStateException("Attempted to encode without setting a " +
							"datasource");
				}

				if (player.isPlaying()) {
					player.pause();
					player.seekTo(0);
				}

				if (player.isReady()) {
					playerListener.startPlayback();
				}
				state = RenderState.SHOULD_START;
				break;
			case FileSource:
				File file = createOutputFile();
				// createNewFile returns false if the file already exists, which aborts this path.
				if (!file.createNewFile()) {
					throw new IllegalStateException("Unable to create output file");
				}
				encodeVideo(sourceUri, file.getPath(), rotation);
				break;
			default:
		}
	}

	/**
	 * Success selects the file-transcoding path in start().
	 */
	private boolean loadResampler() {
		try {
			System.loadLibrary("ippresample");
			return true;
		} catch (UnsatisfiedLinkError ul) {
			return false;
		}
	}

	private void checkGlError(String op) {
		int error;
		// glGetError returns one error flag per call, so the loop drains all pending flags.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e("VideoRender", op + ": glError " + error + " " + GLU.gluErrorString(error));
		}
	}

	private File createOutputFile() {
		File outFile;

		// The name is the first 8 characters of a random UUID plus ".mp4", retried until unused.
		// outputFile is kept for onEncodeComplete.
		do {
			outFile = new File(App.getAppContext()
					.getCacheDir(),
					UUID.randomUUID().toString().substring(0, 8) + ".mp4");
		} while (outFile.exists());

		outputFile = outFile;
		return outFile;
	}

	private void initTexture() {
		// This runs once per filter. After setFilter installs an uninitialised filter, a new
		// texture, SurfaceTexture and Surface are built.
		if (!filter.isInitialized()) {
			filter.init();
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			textureId = textures[0];

			surfaceTexture = new SurfaceTexture(textureId);
			surfaceTexture.setOnFrameAvailableListener(this);
			surface = new Surface(surfaceTexture);

			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
			checkGlError("glBindTexture textureId");

			// Minification uses NEAREST and magnification uses LINEAR.
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GlUtil.checkGlError("GLES20.glTexParameterf");
			if (player != null) {
				// GLSurfaceView calls this on its GL thread, so the player is attached from the
				// main looper. attachPlayer returns early if the player is no longer idle.
				new Handler(Looper.getMainLooper()).post(() -> attachPlayer(player));
			}
		}
	}


	public void release() {
		if (filter != null) {
			filter.destroy();
			filter = null;
		}
		if (surfaceTexture != null) {
			surfaceTexture.release();
			surfaceTexture = null;
		}
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}

	}

	/**
	 * Releases any previous player before building a new one; setup failures go to onPlaybackError and
	 * leave player null.
	 */
	public void setVideoUri(String videoUri, Map<String, String> headers, Context context) {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		// The local player shadows the field. The field is assigned only inside attachPlayer, once
		// setDataSource has succeeded.
		ListenableMediaPlayer player = new ListenableMediaPlayer(playerListener);
		try {
			player.setDataSource(context, Uri.parse(videoUri), headers);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			attachPlayer(player);

		} catch (Exception e) {
			if (playbackListener != null) {
				playbackListener.onPlaybackError(e);
			}
		}
	}

	/**
	 * The new filter is initialised lazily by initTexture on the next draw or surface creation.
	 */
	public void setFilter(RotationFilter filter) {
		if (this.filter != null) {
			this.filter.destroy();
		}
		this.filter = filter;
	}

	public void setPlaybackListener(PlaybackListener playbackListener) {
		this.playbackListener = playbackListener;
	}

	protected void configureSource(MediaComposer media, String sourcePath, String outputPath, int rotation) throws IOException {
		MediaSource mediaSource;

		try {
			// If the plain source fails, the source is reopened with a bearer Authorization header
			// built from the current OAuth token.
			mediaSource = mediaFactory.createMediaSource(sourcePath);
		} catch (Exception e) {
			Logger.l("Unable to create media source", e);
			com.intel.inde.mp.Uri uri = new com.intel.inde.mp.Uri(sourcePath);
			HashMap<String, String> headers = new HashMap<>();
			headers.put("Authorization", "Bearer " + OAuthToken.getToken().getAccessToken());
			mediaSource = mediaFactory.openSource(uri, headers);
		}

		if (mediaSource != null) {
			VideoFormatAndroid videoFormatAndroid = (VideoFormatAndroid) mediaSource.getMediaFormatByType(MediaFormatType.VIDEO);
			videoWidth = videoFormatAndroid.getVideoFrameSize().width();
			videoHeight = videoFormatAndroid.getVideoFrameSize().height();
			outputWidth = videoWidth;
			outputHeight = videoHeight;
			// For quarter turns the output size is swapped, so a 1920x1080 source at 90 degrees
			// encodes as 1080x1920.
			if (rotation == 90 || rotation == 270) {
				int tmp = outputWidth;
				outputWidth = outputHeight;
				outputHeight = tmp;
			}
			media.addSourceFile(new com.intel.inde.mp.Uri(sourcePath));
			media.setTargetFile(outputPath);
			configureVideo(media, outputWidth, outputHeight);
			configureAudio(media);
		} else {
			Logger.i("Media Source was null");
			throw new IllegalStateException("Media Source was null");
		}
	}

	public void setVideoDimensions(int width, int height) {
		setVideoSize(new CaseFile.Size(width, height));
	}

	/**
	 * Also refreshes the vertex and texture buffers and the filter's default rectangle.
	 */
	public void setVideoSize(CaseFile.Size desiredVideoSize) {
		this.videoSize = desiredVideoSize;
		updateBuffers();
	}

	protected void encodeVideo(String sourcePath, String outputPath, int rotation) throws Exception {
		composer = new MediaComposer(mediaFactory, progressListener);
		// The caller's rotation and the filter's rotation are added, so 270 + 180 = 450 becomes
		// 90.
		rotation = (rotation + filter.getRotation()) % 360;
		ShaderVideoEffect effect = new ShaderVideoEffect(rotation, mediaFactory.getEglUtil(), (PixelateFilter) filter);

		configureSource(composer, sourcePath, outputPath, rotation);
		// The effect is added to the composer with a segment of (0, 0).
		effect.setSegment(new Pair<Long, Long>(0L, 0L));
		composer.addVideoEffect(effect);
		try {
			composer.start();
		} catch (IllegalStateException e) {
			encodeListener.onEncodeError(e);
		}
	}


	/**
	 * Clears to transparent black using the static clear color.
	 */
	public void clearFrame() {
		GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
		checkGlError("GLES20.glClearColor");
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		checkGlError("GLES20.glClear");
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		checkGlError("Start of onDrawFrame");

		initTexture();

		clearFrame();

		if (surfaceTexture != null) {
			try {
				surfaceTexture.updateTexImage();
			} catch (Exception e) {
				// Returning here also skips glFinish for this frame.
				return;
			}

			surfaceTexture.getTransformMatrix(filter.getStMatrix());

			long timestamp = surfaceTexture.getTimestamp();

			if (timestamp == 0) {
				return;
			}

			if (state == RenderState.IN_PROGRESS) {
				if (!encodeReady && lastTimestamp > surfaceTexture.getTimestamp()) {
					encodeReady = true;
				} else if (lastTimestamp < surfaceTexture.getTimestamp()) {
					encodeReady = true;
				}
			}
			if (state == RenderState.IN_PROGRESS) {
				if (encodeReady && recorder.canRecordFrame()) {
					// Player-path progress is position over duration: 15000 ms of 60000 ms gives
					// 0.25.
					float duration = player.getDuration();
					float position = player.getCurrentPosition();
					float progress = position / duration;
					if (encodeListener != null) {
						encodeListener.onEncodeProgress(progress);
					}
					drawFrame();
					recorder.recordFrame();
				}
			} else if (state != RenderState.SHOULD_START) {
				// No frame is drawn on the pass that sets up the recorder.
				drawFrame();
			}
			if (state == RenderState.SHOULD_START) {
				File outFile;
				// Only a path is chosen here; the recorder receives it through setOutputPath.
				do {
					outFile = new File(App.getAppContext()
							.getCacheDir(),
							UUID.randomUUID().toString().substring(0, 8) + ".mp4");
				} while (outFile.exists());

				outputFile = outFile;
				int width;
				int height;
				if(videoSize == null) {
					videoSize = new CaseFile.Size(720, 1280);
				}
				// A quarter-turn filter swaps the recorder size, so the default 720x1280 becomes
				// 1280x720.
				if (filter.getRotation() == 90 || filter.getRotation() == 270) {
					width = videoSize.height;
					height = videoSize.width;
				} else {
					width = videoSize.width;
					height = videoSize.height;
				}
				recorder.setWidth(width);
				recorder.setHeight(height);
				try {
					recorder.setOutputPath(outputFile.getAbsolutePath());
					state = RenderState.WAITING_TO_START;
				} catch (Exception e) {
					// The state stays SHOULD_START, so setup is retried on the next frame.
					e.printStackTrace();
				}

			}

			// The timestamp is kept for the encodeReady test on the next frame.
			lastTimestamp = surfaceTexture.getTimestamp();
		}

		GLES20.glFinish();
	}

	@Override
	public void onFrameAvailable(SurfaceTexture st) {

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		checkGlError("Start of onSurfaceChanged");
		GLES20.glViewport(0, 0, width, height);
		filter.onOutputSizeChanged(width, height);
		checkGlError("End of onSurfaceChanged");
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		checkGlError("Start of onSurfaceCreated");
		initTexture();
		checkGlError("End of onSurfaceCreated");
	}

	protected void configureAudio(MediaComposer media) {
		// Target audio is AAC LC at 48000 Hz in stereo.
		AudioFormat audioFormat = new AudioFormatAndroid(AUDIO_MIME_TYPE, AUDIO_SAMPLE_RATE, AUDIO_CHANNELS);
		audioFormat.setAudioBitrateInBytes(AUDIO_BITRATE);
		audioFormat.setAudioProfile(MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		media.setTargetAudioFormat(audioFormat);
	}

	protected void configureVideo(MediaComposer media, int width, int height) {
		// Target video is H.264 at 30 frames per second, with an I-frame interval of 1.
		VideoFormat videoFormat = new VideoFormatAndroid(VIDEO_MIME_TYPE, width, height);
		videoFormat.setVideoBitRateInKBytes(VIDEO_BITRATE_KBPS);
		videoFormat.setVideoFrameRate(FRAME_RATE);
		videoFormat.setVideoIFrameInterval(I_FRAME_INTERVAL);

		media.setTargetVideoFormat(videoFormat);
	}

	/**
	 * The encode listener is stored before either path runs, because both paths call
	 * onSourceSelected on it.
	 */
	public void start(EncodeListener encodeListener, CaseFile.Size desiredVideoSize, String sourceUri, int rotation) {
		setVideoSize(desiredVideoSize);
		this.encodeListener = encodeListener;
		this.sourceUri = sourceUri;
		if(loadResampler()){
			tryFileSource(rotation);
		} else {
			encodeFromPlayer(rotation);
		}
	}

	public float[] getVertexCoords() {
		return VERTEX_COORDS;
	}

	/**
	 * With the default coordinates this gives left -1, top -1, right 1, bottom 1, taken from
	 * indices 0, 1, 2 and 5.
	 */
	public RectF getVertexRect() {
		float[] vertices = getVertexCoords();
		RectF rect = new RectF();
		rect.left = vertices[0];
		rect.top = vertices[1];
		rect.bottom = vertices[5];
		rect.right = vertices[2];
		return rect;
	}

	public PlayerState getPlayerState() {
		if (player == null) {
			return PlayerState.NONE;
		}
		return player.getState();
	}

	public boolean isSourceSet() {
		return sourceType != null;
	}

	public boolean isPlaying() {
		try {
			return player != null && player.isPlaying();
		} catch (Exception e) {
			Logger.l("Exception checking isPlaying", e);
			return false;
		}
	}

	public void setPlaybackOptions(boolean looping, boolean restartOnComplete) {
		this.looping = looping;
		this.restartOnComplete = restartOnComplete;
		// Playback starts at once if the player is already prepared.
		if (player != null && player.isReady()) {
			playerListener.startPlayback();
		}
	}

	private class MediaPlayerListener implements StateListener {
		@Override
		public void onStateChanged(PlayerState state, PlaybackInfo info) {
			switch (state) {
				case SET_VIDEO_SIZE:
					onVideoSizeChanged(info);
					break;
				case PREPARED:
					onPrepared();
					break;
				case COMPLETED:
					AnalyticsTracker.trackVideoEvent(PlaybackEvent.END, "0", "0", sourceUri, player.getCurrentPosition());
					onPlaybackComplete();
					break;
				case ERROR:
					handleError(info);
					break;
				default:
					//do nothing
			}
		}

		/**
		 * While encoding, completion stops the recorder if it is prepared. Otherwise a non-looping
		 * player is rewound, but only when a PlaybackListener is set.
		 */
		public void onPlaybackComplete() {
			if (state == RenderState.IN_PROGRESS) {
				if (recorder.isPrepared()) {
					recorder.stop();
				}
			} else if (playbackListener != null) {
				if (player != null && !looping) {
					player.seekTo(0);
				}
				playbackListener.onPlaybackComplete();
			}
		}

		/**
		 * Errors on the file path return without notifying, since the player is not the encode
		 * source. Codes other than the two matched produce an exception with a null message.
		 */
		public boolean handleError(PlaybackInfo info) {
			int w = info.getWhat();
			if (isSourceSet() && sourceType == SourceType.FileSource) {
				return true;
			} else {
				String errorMsg = null;
				if (w == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
					errorMsg = "Media Error unknown: ";
				} else if (w == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
					errorMsg = "Media Error server died: ";
				}
				if (playbackListener != null) {
					playbackListener.onPlaybackError(new Exception(errorMsg));
				}
				return true;
			}
		}

		public void onPrepared() {
			if (playbackListener != null) {
				playbackListener.onPrepared();
			}
			if (restartOnComplete) {
				startPlayback();
			} else {
				// With restartOnComplete false, the prepared player is rewound instead of started.
				player.seekTo(0);
			}
		}

		public void onVideoSizeChanged(PlaybackInfo info) {
			if (playbackListener != null) {
				playbackListener.onVideoSizeChanged(info.getWidth(), info.getHeight());
			}
		}

		public void startPlayback() {
			if (playbackListener != null) {
				playbackListener.onPlaybackStarted();
			}
			if (player != null) player.start();
		}
	}

	/**
	 * The recorder and the composer share this listener. Progress is forwarded only on the file
	 * path, because onDrawFrame computes player-path progress.
	 */
	private class ProgressListener implements IProgressListener {

		private float progress = 0.0F;

		@Override
		public void onError(Exception exception) {
			Logger.l("Encoding error ", exception);
			state = RenderState.NOT_STARTED;
			if (encodeListener != null) {
				encodeListener.onEncodeError(exception);
			}
		}

		@Override
		public void onMediaDone() {
			state = RenderState.HAS_FINISHED;
			if (encodeListener != null) {
				encodeListener.onEncodeComplete(outputFile);
			}
		}

		@Override
		public void onMediaPause() {

		}

		@Override
		public void onMediaProgress(float v) {
			if (sourceType == SourceType.FileSource) {
				progress = v;
				if (encodeListener != null) {
					encodeListener.onEncodeProgress(v);
				}
			}
		}

		@Override
		public void onMediaStart() {
			state = RenderState.IN_PROGRESS;
		}

		@Override
		public void onMediaStop() {

		}

	}

	public enum SourceType {
		FileSource,
		MediaPlayerSource
	}

	private enum RenderState {
		NOT_STARTED,
		SHOULD_START,
		WAITING_TO_START,
		IN_PROGRESS,
		HAS_FINISHED,
	}

	public interface EncodeListener {
		void onEncodeProgress(float progress);

		void onEncodeComplete(File outputFile);

		void onEncodeError(Exception e);

		void onSourceSelected(SourceType source);
	}

	public interface PlaybackListener {
		void onPlaybackError(Exception e);

		void onPrepared();

		void onVideoSizeChanged(int width, int height);

		void onPlaybackComplete();

		void onPlaybackStarted();
	}
}
