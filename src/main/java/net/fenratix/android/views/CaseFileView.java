/*
 * Shows one case file, either a still image or a video, on an OpenGL surface, with an editable
 * title, a progress spinner, an error line and an action button that switches between play and
 * retry. setCaseFile is the entry point: it replaces the inner VideoSurfaceView with a new one and
 * starts the image load through a BitmapCallback. For videos it also reads metadata on a
 * MetadataLoader thread before handing the URL to the surface's player. The surface draws on the
 * GL thread and reports back through listener callbacks, which post each widget change to the main
 * thread through handler. exportVideo encodes the current video through the VideoProcessor, and
 * this view relays the encode events to the caller's listener.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cases.ui.ListenableMediaPlayer;
import app.cases.ui.Media3VideoProcessor;
import app.cases.ui.VideoProcessor;
import app.video.effect.PixelateFilter;
import app.video.effect.RotationFilter;
import app.video.effect.VideoRenderer;

import com.joanzapata.iconify.widget.IconButton;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

import net.fenratix.android.R;
import net.fenratix.android.api.OAuthToken;
import net.fenratix.android.api.OAuthTokenBase;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.cases.models.CaseFileOptions;
import net.fenratix.android.cases.models.MutableCaseFile;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;

public class CaseFileView extends FrameLayout implements VideoRenderer.EncodeListener {

    /**
     * When true, playButtonRunnable is posted after prepare, after playback ends and after each
     * encode result, and the metadata callback in setCaseFile passes false for both player
     * options.
     */
    private boolean playButtonMode = false;
    /**
     * Rotation in degrees read by MetadataLoader; loadVideoMetadata resets it to 0 before each
     * read, and it stays 0 if parsing fails.
     */
    int metadataRotation;
    /**
     * Width and height from the metadata, before rotation; null until a read succeeds, and while
     * null onVideoSizeChanged skips its rotation check.
     */
    CaseFile.Size originalSize;
    /**
     * True between resumePlayback and pausePlayback; setupSurface uses it to decide whether a new
     * surface is resumed or hidden.
     */
    private boolean resumed = false;
    /**
     * Added to every rotation passed to setVideoRotation; set to 360 minus the metadata rotation
     * once decoded frames prove to be already rotated, and back to 0 for each new case file.
     */
    private int rotationOffset = 0;
    /**
     * Rotation last requested through setVideoRotation, without rotationOffset, so
     * onVideoSizeChanged can apply it again after changing the offset.
     */
    private int videoRotation = 0;

    public interface TitleChangeListener {
        void onTitleChanged(CaseFile file, CharSequence newTitle);
    }


    /**
     * Also wipes the error line, so starting to load removes an old error message.
     */
    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(VISIBLE);
            clearErrorRunnable.run();
        }
    };

    private Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(GONE);
        }
    };

    /**
     * Shared with the encode and playback callbacks; each run rebinds the action button to
     * whichever surface is current when it is clicked.
     */
    private Runnable playButtonRunnable = new PlayButtonRunnable(this);

    private Runnable hideActionButtonRunnable = new Runnable() {
        @Override
        public void run() {
            actionButton.setVisibility(GONE);
        }
    };

    private Runnable clearErrorRunnable = new Runnable() {
        @Override
        public void run() {
            errorMessageView.setText("");
        }
    };

    /**
     * ERROR CALLBACKS
     **/
    private View.OnClickListener retryClickListener = (v) -> {
        // ErrorMessageRunnable installs this on the action button; a click clears the message and
        // then rebuilds the whole view from the stored case file and options.
        clearErrorRunnable.run();
        reloadCaseFile();
    };

    /**
     * Case file and options last given to setCaseFile; reloadCaseFile and resumePlayback rebuild
     * the view from them.
     */
    private CaseFile caseFile;
    private CaseFileOptions caseFileOptions;
    private View.OnClickListener clickListener;
    private TitleChangeListener titleChangeListener;
    private ProgressBar progressBar;
    /**
     * Kept so that setupSurface can put it on every replacement surface.
     */
    private View.OnTouchListener touchListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    protected VideoSurfaceView surfaceView;
    private VideoRenderer.EncodeListener exportListener;
    private EditText titleField;
    IconButton actionButton;
    private View addButton;
    private TextView errorMessageView;
    /**
     * Replaced by a new Media3VideoProcessor each time setupSurface runs, after releaseSurface has
     * released the previous one.
     */
    private VideoProcessor videoProcessor;

    /**
     * displayListener receives the poster image of videos and thumbnailListener the image of still
     * files; only the thumbnail listener's pending flag counts in isLoading.
     */
    private BitmapCallback displayListener = new DisplayBitmapListener(this);
    private BitmapCallback thumbnailListener = new ThumbnailBitmapListener(this);

    /**
     * Base for image load callbacks. loading is set to true by setCaseFile just before a load
     * begins and back to false by either callback, so it means "load still pending"; isLoading
     * depends on this.
     */
    class BitmapCallback implements MutableCaseFile.ResultListener {
        private boolean loading = false;
        BitmapCallback() {
            super();
        }

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            setLoading(false);
        }

        @Override
        public void onError(FailReason error) {
            setLoading(false);
        }

        public boolean isLoading() {
            return loading;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }
    }

    /**
     * Reports every edit to titleChangeListener with the field's full current text, including the
     * text set by setCaseFile, because bindTitleField adds the watcher before that setText call.
     */
    private TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (caseFile != null && titleChangeListener != null) {
                titleChangeListener.onTitleChanged(caseFile, titleField.getText());
            }
        }

        @Override
        public void afterTextChanged(Editable edit) {

        }
    };

    /**
     * On the Done key, reports the final title, drops focus and hides the soft keyboard; returning
     * true consumes the action, while any other action returns false and keeps its default
     * handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (caseFile != null && titleChangeListener != null) {
                    titleChangeListener.onTitleChanged(caseFile, v.getText());
                }
                v.clearFocus();

                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                return true;
            }
            return false;
        }
    };
    /**
     * Bound to the looper of the thread that builds the view, normally the main thread; GL-thread
     * callbacks post their widget changes through it.
     */
    private Handler handler = new Handler();

    /**
     * Inflation must come first so that the lookups below find their views, and setupSurface must
     * run before bindActionButton, which reads the new surface's playClickListener.
     */
    public CaseFileView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(true);
        setFocusableInTouchMode(true);

        inflate(context, R.layout.view_case_file, this);
        setupSurface();
        bindProgressSpinner();
        bindActionButton();
    }

    /**
     * Swaps in a new VideoSurfaceView, with its own player and renderer, after releasing the old
     * one; it runs from the constructor and on each setCaseFile.
     */
    private void setupSurface() {
        FrameLayout surfaceContainer = getSurfaceContainer();
        releaseSurface();

        surfaceView = new VideoSurfaceView(getContext());
        if (touchListener != null) {
            surfaceView.setOnTouchListener(touchListener);
        }

        // A surface created while paused stays hidden and is not resumed until resumePlayback
        // builds the next one.
        if (resumed) {
            surfaceView.onResume();
        } else {
            surfaceView.setVisibility(INVISIBLE);
        }

        surfaceContainer.addView(surfaceView);
        // addView gave the surface FrameLayout's default parameters; only the gravity is changed,
        // so a surface that onMeasure shrinks stays centred.
        FrameLayout.LayoutParams surfaceParams = (LayoutParams) surfaceView.getLayoutParams();
        surfaceParams.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(surfaceParams);

        initVideoProcessor();
    }

    /**
     * The renderer is built with a plain GPUImageFilter (initRenderer), so the image always passes
     * through a filter. A null renderer after detach is caught and logged, not thrown.
     */
    final void displayBitmap(Bitmap bitmap) {
        try {
            surfaceView.renderer.setImageBitmap(bitmap);
            surfaceView.requestRender();
        } catch (NullPointerException npe) {
            Logger.logError("Error displaying image", npe);
        }
    }

    /**
     * The previous file's rotation and size are cleared first, so a failed read leaves neutral
     * values. MetadataLoader then posts onComplete to the main thread whether or not the read
     * succeeds.
     */
    private void loadVideoMetadata(CaseFile caseFile, Map<String, String> headers, Runnable onComplete) {
        metadataRotation = 0;
        originalSize = null;

        Handler handler = new Handler(Looper.getMainLooper());

        Thread metadataLoad = new MetadataLoader(this, caseFile, headers, handler, onComplete);
        metadataLoad.start();
    }

    private void initVideoProcessor() {
        // Initialize Media3 VideoProcessor for export
        Log.d("CaseFileView", "Initializing Media3VideoProcessor");
        videoProcessor = new Media3VideoProcessor();
    }

    /**
     * If no file has been set yet, setCaseFile returns at once and nothing is reloaded.
     */
    private void reloadCaseFile() {
        setCaseFile(caseFile, caseFileOptions);
    }

    /**
     * A surface that left the window has released its player and renderer, so a view that is
     * attached again loads its file anew, on a new surface.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (surfaceView != null && surfaceView.player == null) {
            reloadCaseFile();
        }
    }


    /**
     * Pauses the GL thread and releases the player, unless the surface already released it when
     * it left the window, before removing the view. Failures are logged, and the reference is
     * still cleared so setupSurface can go on.
     */
    private void releaseSurface() {
        FrameLayout surfaceContainer = getSurfaceContainer();
        if (surfaceView != null) {
            try {
                surfaceView.onPause();
                if (surfaceView.player != null) {
                    surfaceView.player.release();
                }
                surfaceContainer.removeView(surfaceView);
            } catch (Exception e) {
                Logger.logError("Error removing the surface view", e);
            }
            surfaceView = null;
        }
        
        // Release VideoProcessor
        if (videoProcessor != null) {
            try {
                videoProcessor.release();
            } catch (Exception e) {
                Logger.logError("Error releasing video processor", e);
            }
        }
    }

    /**
     * Fallback for files with a zero width or height; aspectRatio 0 lasts only until
     * updateAspectRatio, which gives 720 / 1280 = 0.5625 for this size.
     */
    private void resetSurfaceSize() {
        surfaceView.frameSize = new CaseFile.Size(720,1280);
        surfaceView.aspectRatio = 0f;
    }


    /**
     * The listener set here belongs to the first surface; later surfaces are reached through
     * PlayButtonRunnable, which looks the surface up at click time.
     */
    private void bindActionButton() {
        actionButton = findViewById(R.id.case_file_action_button);
        actionButton.setOnClickListener(surfaceView.playClickListener);

        errorMessageView = findViewById(R.id.case_file_error_message);
    }

    private void bindProgressSpinner() {
        progressBar = findViewById(R.id.case_file_progress_spinner);
    }

    /**
     * Runs on every setCaseFile; video files get a movie-title hint, and the field wraps to at
     * most three lines instead of scrolling sideways.
     */
    private void bindTitleField() {
        titleField = findViewById(R.id.case_file_title);

        if (caseFile.isNonImage()) {
            titleField.setHint(R.string.media_edit_add_a_movie_title);
        }

        titleField.addTextChangedListener(titleWatcher);
        titleField.setOnEditorActionListener(editorActionListener);

        titleField.setHorizontallyScrolling(false);
        titleField.setMaxLines(3);

        addButton = findViewById(R.id.expanding_edit_add_button);
    }

    private FrameLayout getSurfaceContainer() {
        return findViewById(R.id.case_file_surface_container);
    }

    /**
     * Must follow setCaseFile while a surface exists, since the first log line reads the case file
     * and the surface size. This view is passed as the encode listener and relays each event to
     * listener, and an exception thrown while starting goes straight to listener.onEncodeError.
     */
    public synchronized void exportVideo(final VideoRenderer.EncodeListener listener) {
        Logger.logDebug("[5. EXPORT ENCODING] Starting video export - File: " + caseFile.getSourceUrl() + ", Rotation: " + metadataRotation + ", Size: " + surfaceView.frameSize.width + "x" + surfaceView.frameSize.height);
        exportListener = listener;
        
        try {
            // Prefer the Media3 VideoProcessor when one is available
            if (videoProcessor != null) {
                Logger.logDebug("[5. EXPORT ENCODING] Using Media3VideoProcessor for encoding");
                videoProcessor.encode(this, surfaceView.frameSize, caseFile.getSourceUrl(), metadataRotation);
            } else {
                Logger.logDebug("[5. EXPORT ENCODING] Using legacy GPUVideoRenderer for encoding");
                // Fall back to the legacy renderer
                surfaceView.player.start(this, surfaceView.frameSize, caseFile.getSourceUrl(), metadataRotation);
            }
        } catch (Exception e) {
            if (exportListener != null) {
                exportListener.onEncodeError(e);
            }
        }
    }

    /**
     * Hides and releases the surface, leaving surfaceView null until the next setCaseFile or
     * resumePlayback builds a new one.
     */
    public void pausePlayback() {
        if (surfaceView != null) {
            surfaceView.onPause();
            surfaceView.setVisibility(INVISIBLE);
            releaseSurface();
        }
        resumed = false;

        removeCallbacks(showProgressRunnable);
        removeCallbacks(playButtonRunnable);
        removeCallbacks(hideActionButtonRunnable);
        removeCallbacks(clearErrorRunnable);
        removeCallbacks(hideProgressRunnable);

    }

    /**
     * The view is marked resumed before rebuilding, so the surface that setCaseFile creates is
     * resumed instead of hidden; with no case file set, only the flag and any existing surface
     * change.
     */
    public void resumePlayback() {
        resumed = true;
        if (surfaceView != null) {
            surfaceView.onResume();
            surfaceView.setVisibility(VISIBLE);
        }

        setCaseFile(caseFile, caseFileOptions);
    }

    public void stopPlayer() {
        // Once the surface has left the window, its player is already released and cleared, and
        // after pausePlayback there is no surface at all.
        if (surfaceView != null && surfaceView.player != null) {
            surfaceView.player.setPlaybackOptions(true, true);
        }
    }

    public void redrawSurface() {
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
    }

    /**
     * Returns at once for null. Each call builds a new surface with a new filter and player, so
     * every value set on the previous one is lost unless it is set again below.
     */
    public void setCaseFile(CaseFile caseFile, CaseFileOptions options) {
        if (caseFile == null) return;

        setupSurface();

        this.caseFile = caseFile;
        this.caseFileOptions = options;
        // A new file starts without the decoded-frame correction; onVideoSizeChanged sets it again
        // if the decoded size calls for it.
        rotationOffset = 0;
        surfaceView.frameSize = caseFile.getSize();
        
        // A stored size of 0 on either side would give a zero or infinite aspect ratio, so the
        // 720x1280 default is used instead.
        if (surfaceView.frameSize.width == 0 || surfaceView.frameSize.height == 0) {
            resetSurfaceSize();
        }

        // Hides any play or retry button left from the previous file, queued behind button changes
        // already posted.
        handler.post(hideActionButtonRunnable);
        surfaceView.updateAspectRatio();

        bindTitleField();
        titleField.setText(caseFile.getTitle());

        // Images draw only through the GPUImage renderer; the load marks thumbnailListener
        // pending, and isLoading reports loading while that lasts.
        if (!caseFile.isNonImage()) { // image
            surfaceView.hasVideo = false;
            thumbnailListener.setLoading(true);
            if (options != null && caseFile instanceof MutableCaseFile) {
                caseFile.asMutable().loadImageWithOptions(thumbnailListener, options);
            } else {
                caseFile.loadImage(getContext(), thumbnailListener);
            }
        } else {
            // Videos show a poster image through displayListener while the player is set up.
            surfaceView.hasVideo = true;
            displayListener.setLoading(true);
            if (options != null && caseFile instanceof MutableCaseFile) {
                caseFile.asMutable().loadImageWithOptions(displayListener, options);
            } else {
                caseFile.loadImage(getContext(), displayListener);
            }

            // The metadata read and the player get the same header map, whose Authorization value
            // is the token type, a space and the access token.
            final Map headers = new HashMap<String, String>();
            final OAuthTokenBase token = OAuthToken.getToken();
            headers.put("Authorization", token.getTokenType() + " " + token.getAccessToken());

            // Edited files restore their saved brightness, contrast, conceal corners, rotation and
            // crop on the new filter. Other files get brightness 0, contrast 1, both conceal
            // corners at the origin, rotation 0 and no crop. setVideoRotation runs after
            // rotationOffset was reset, so the filter gets the plain saved rotation.
            if (caseFile instanceof MutableCaseFile) {
                MutableCaseFile mutableCaseFile = (MutableCaseFile) caseFile;

                setBrightness(mutableCaseFile.getBrightness());
                setContrast(mutableCaseFile.getContrast());
                setTopLeft(mutableCaseFile.getMinConcealPoint());
                setBottomRight(mutableCaseFile.getMaxConcealPoint());
                setVideoRotation(mutableCaseFile.getRotation());
                setZoomRect(mutableCaseFile.getSourceRect());

            } else {
                setBrightness(0);
                setContrast(1);
                setTopLeft(new PointF(0,0));
                setBottomRight(new PointF(0,0));
                setVideoRotation(0);
                setZoomRect(null);
            }

            final String url = caseFile.getSourceUrl();
            final VideoSurfaceView surface = surfaceView;
            // The player gets its URI only after metadata is loaded, so the rotation is known
            // before the first decoded size arrives. A read that ends after this surface was
            // replaced is dropped, so its URL never reaches the newer surface's player.
            loadVideoMetadata(caseFile, headers, new Runnable() {
                @Override
                public void run() {
                    if (surface != surfaceView) return;
                    try {
                        surfaceView.player.setVideoUri(url, headers, getContext());
                        // In play-button mode both options are false; otherwise both are true.
                        surfaceView.player.setPlaybackOptions(!playButtonMode, !playButtonMode);

                    } catch (Exception e) {
                        Logger.logError("Error getting metadata", e);
                    }
                }
            });
        }

        // Video redraws every frame, while an image redraws only on requestRender, which
        // displayBitmap calls after each bitmap.
        int renderMode = surfaceView.hasVideo ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY;
        surfaceView.invalidate();
        surfaceView.requestLayout();
        surfaceView.setRenderMode(renderMode);

        //force a check/update of aspect ratio
        surfaceView.updateAspectRatio();
        surfaceView.requestRender();
    }

    /**
     * caseFile must not be null on the first call, since setCaseFile would then return before
     * binding the title field and add button used here.
     */
    public void setCaseFileWithVisibility(CaseFile caseFile, boolean isPreviewView) {
        setCaseFile(caseFile, null);
        titleField.setVisibility(isPreviewView ? VISIBLE : GONE);
        addButton.setVisibility(isPreviewView ? VISIBLE : GONE);
    }

    @Override
    public void onEncodeComplete(File file) {
        // Restores the play button and forwards the file, then tears down the surface through
        // pausePlayback on the main thread, whatever thread reported completion.
        if (playButtonMode) handler.post(playButtonRunnable);
        if (exportListener != null) {
            exportListener.onEncodeComplete(file);
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> this.pausePlayback());
    }

    @Override
    public void onEncodeError(Exception e) {
        // Unlike completion, an error leaves the surface in place.
        if (playButtonMode) handler.post(playButtonRunnable);
        if (exportListener != null) {
            exportListener.onEncodeError(e);
        }
    }

    @Override
    public void onEncodeProgress(float v) {
        if (exportListener != null) {
            exportListener.onEncodeProgress(v);
        }
    }

    @Override
    public void onSourceSelected(VideoRenderer.SourceType sourceType) {
        // Called through the encode listener interface: the button is hidden and the spinner
        // shown, which also clears the error line.
        handler.post(hideActionButtonRunnable);
        handler.post(showProgressRunnable);
    }

    /**
     * Acts as its own GLSurfaceView.Renderer and picks a drawer for each frame: the GPUImage
     * renderer for images and while loading, the VideoRenderer player for video. filter is the
     * player's PixelateFilter, which the outer setters and getVideoFilter reach directly.
     */
    protected class VideoSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer, VideoRenderer.PlaybackListener {

        /**
         * Stored or decoded frame size before rotation; together with the filter rotation it sets
         * aspectRatio.
         */
        private CaseFile.Size frameSize = new CaseFile.Size(720, 1280); // Default size
        /**
         * Width over height after rotation; 0 means unknown, and onMeasure then leaves a video's
         * size to the parent.
         */
        private float aspectRatio = 0f;
        private boolean hasVideo = false;
        private boolean rendererReady = false;
        private VideoRenderer player;
        private GPUImageRenderer renderer;
        private PixelateFilter filter;

        /**
         * Reached from the action button both directly and through PlayButtonRunnable; it sets the
         * playback options and then notifies the outer clickListener.
         */
        OnClickListener playClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                player.setPlaybackOptions(false, true);
                if(clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        };

        public VideoSurfaceView(Context context) {
            super(context);
            initRenderer();
        }

        /**
         * The GLES version must be set before setRenderer, which GLSurfaceView accepts only once;
         * the override below keeps later calls from installing anything else.
         */
        private void initRenderer() {
            setEGLContextClientVersion(2);
            // Starts with the values setCaseFile uses for unedited files: 0, 1 and two origin
            // points.
            filter = new PixelateFilter(0.0f, 1.0f, new PointF(0,0), new PointF(0,0));
            player = new VideoRenderer(filter);
            player.setPlaybackListener(this);
            // A renderer with a plain pass-through filter, as GPUImage builds it.
            renderer = new GPUImageRenderer(new GPUImageFilter());
            renderer.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            setRenderer(this);
            setBackgroundColor(0x00000000);
        }

        /**
         * Either argument posts hideProgressRunnable; the only case skipped is false while the
         * spinner is already gone.
         */
        private void updateProgress(boolean visible) {
            if (progressBar.getVisibility() == View.GONE && !visible) return;
            handler.post(hideProgressRunnable);
        }

        private void drawWithRenderer(GL10 gl) {
            handler.post(clearErrorRunnable);
            updateProgress(true);
            renderer.onDrawFrame(gl);
        }

        /**
         * Drawn while loading, and posts the spinner again on each such frame.
         */
        private void drawRendererFrame(GL10 gl) {
            handler.post(showProgressRunnable);
            renderer.onDrawFrame(gl);
        }

        /**
         * After each player frame, the spinner is hidden once the player is playing and still
         * reports no source set; a null inside these checks is logged and the frame is kept.
         */
        private void drawPlayerFrame(GL10 gl) {
            player.onDrawFrame(gl);
            try {
                if (player.isPlaying() && !player.isSourceSet()) {
                    updateProgress(false);
                }
            } catch ( NullPointerException npe) {
                Logger.logError("Null Pointer in draw frame", npe);
            }
        }

        /**
         * Returns the video failure text only when a video player is in the ERROR state, so images
         * never get an error here.
         */
        private String getErrorMessage() {
            String errorMessage = null;
            if (hasVideo && player.getPlayerState() == ListenableMediaPlayer.PlayerState.ERROR) {
                errorMessage = App.getAppContext().getString(R.string.feed_view_case_file_unable_to_load_video);
            }
            return errorMessage;
        }

        /**
         * Images count as loading while the thumbnail load is pending, and videos while the player
         * has no source set and is still in NONE or PREPARING.
         */
        private boolean isLoading() {
            if (!hasVideo) return thumbnailListener.isLoading();

            ListenableMediaPlayer.PlayerState state = player.getPlayerState();
            return (!player.isSourceSet() && (state == ListenableMediaPlayer.PlayerState.PREPARING || state == ListenableMediaPlayer.PlayerState.NONE));
        }

        /**
         * Sides are swapped only for a filter rotation of exactly 90 or 270, and that rotation
         * includes rotationOffset. For a 1920x1080 frame at 90 degrees, w = 1080 and h = 1920, so
         * aspectRatio = 0.5625; at 0 degrees it is 1.778. The new ratio is also given to the
         * filter.
         */
        private void updateAspectRatio() {
            float w;
            int h;
            if (filter.getRotation() == 90 || filter.getRotation() == 270) {
                w = frameSize.height;
                h = frameSize.width;
            } else {
                w = frameSize.width;
                h = frameSize.height;
            }
            aspectRatio = (w / h);
            
            // Update the media crop filter with new aspect ratio
            RotationFilter videoFilter = getVideoFilter();
            if (videoFilter != null && videoFilter instanceof PixelateFilter) {
                ((PixelateFilter) videoFilter).setAspectRatio(aspectRatio);
            }
        }

        /** VideoRenderer.PlaybackListener */
        @Override
        public void onPlaybackError(Exception e) {
            // The error is always logged, but the retry message appears only while the player
            // reports no source set.
            Log.e("CaseFileView", "Video failed to load", e);

            if (player != null && !player.isSourceSet()) {
                String errorMessage = App.getAppContext().getString(R.string.feed_view_case_file_unable_to_load_video);
                handler.post(new ErrorMessageRunnable(errorMessage, true));
            }

        }

        /** VideoRenderer.PlaybackListener */
        @Override
        public void onPlaybackComplete() {
            if (playButtonMode) handler.post(playButtonRunnable);
        }

        /** VideoRenderer.PlaybackListener */
        @Override
        public void onPlaybackStarted() {
            // Hides the play or retry button, and also hides the spinner while no source is set.
            handler.post(hideActionButtonRunnable);
            if (!player.isSourceSet())
                updateProgress(true);
        }

        /** VideoRenderer.PlaybackListener */
        @Override
        public void onVideoSizeChanged(int width, int height) {
            // Stores the decoded size, then compares it with the metadata size after metadata
            // rotation. Metadata of 1920x1080 at 90 degrees expects 1080x1920; a decoded 1920x1080
            // differs, so rotationOffset becomes 270 and the saved rotation 0 reaches the filter
            // as 270. A matching size leaves the offset unchanged.
            frameSize = new CaseFile.Size(width, height);
            if (player != null) {
                player.setVideoDimensions(width, height);
            }

            // When the decoded size does not match the metadata size, compensate for the metadata rotation
            if (originalSize != null) {
                boolean rotated = (metadataRotation == 90 || metadataRotation == 270);
                int w = rotated ? originalSize.height : originalSize.width;
                int h = rotated ? originalSize.width : originalSize.height;
                if (width != w || height != h) {
                    rotationOffset = 360 - metadataRotation;
                    setVideoRotation(videoRotation);
                }
            }
            // A new size can change the aspect ratio, so the view is measured again.
            requestLayout();
        }

        /** VideoRenderer.PlaybackListener */
        @Override
        public void onPrepared() {
            if (playButtonMode) handler.post(playButtonRunnable);
            if (onPreparedListener != null) {
                // The prepared listener gets null instead of a MediaPlayer, so it must not use
                // that argument.
                onPreparedListener.onPrepared(null);
            }
            updateProgress(true);
        }

        /** GLSurfaceView */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Player and renderer are dropped on detach; the outer view replaces this surface when
            // it is attached again, and other uses of them have to handle null.
            renderer = null;
            player.release();
            player = null;
        }

        /** GLSurfaceView.Renderer Methods */
        @Override
        public void onDrawFrame(GL10 gl) {
            // Runs on the GL thread, so each widget change is posted to handler. While loading,
            // only the renderer frame is drawn, with the spinner shown. Otherwise an error message
            // replaces drawing for that frame. Without an error, images draw through the renderer,
            // and so does a video surface whose player was dropped; videos draw through the
            // player.
            if (isLoading()) {
                drawRendererFrame(gl);
                return;
            }

            if (hasVideo && player != null && !player.isSourceSet()) {
                handler.post(hideProgressRunnable);
            }

            String errorMessage = getErrorMessage();
            if (errorMessage != null) {
                handler.post(new ErrorMessageRunnable(errorMessage, true));
            } else {
                handler.post(clearErrorRunnable);

                if (!hasVideo || player == null) {
                    drawWithRenderer(gl);
                } else {
                    drawPlayerFrame(gl);
                }
            }
        }

        /** GLSurfaceView */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            updateAspectRatio();

            // Fits the video inside the given space minus padding when the two ratios differ by 1%
            // or more. For 1080x1920 with no padding and aspectRatio 1.778, target = 1.778 /
            // 0.5625 = 3.16 > 1, so height = 1080 / 1.778 = 607 and width stays 1080. The player
            // gets the padded size, and both specs become EXACTLY.
            if (hasVideo && aspectRatio > 0) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                int widthPadding = getPaddingLeft() + getPaddingRight();
                int heightPadding = getPaddingTop() + getPaddingBottom();
                width -= widthPadding;
                height -= heightPadding;
                double targetAspectRatio = aspectRatio / ((double) width / height);
                // Only resize when the view's ratio differs noticeably from the video's
                if (!(Math.abs(targetAspectRatio - 1) < 0.01f)) {
                    if (targetAspectRatio > 1) {
                        height = (int) (width / aspectRatio);
                    } else {
                        width = (int) (height * aspectRatio);
                    }

                    width += widthPadding;
                    height += heightPadding;

                    player.onSurfaceChanged(null, width, height);

                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                }

            } else if (!hasVideo) {
                // Images get a square: the spec with the smaller size is used for both sides and
                // the renderer is sized to it. A video with aspectRatio 0 keeps the parent's
                // specs.
                widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec) > MeasureSpec.getSize(heightMeasureSpec) ? heightMeasureSpec : widthMeasureSpec;
                heightMeasureSpec = widthMeasureSpec;

                int w = MeasureSpec.getSize(widthMeasureSpec);
                int h = MeasureSpec.getSize(widthMeasureSpec);
                renderer.onSurfaceChanged(null, w, h);
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /** GLSurfaceView.Renderer */
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Both drawers get every size change and surface creation, since either one may draw
            // the next frame.
            player.onSurfaceChanged(gl, width, height);
            renderer.onSurfaceChanged(gl, width, height);
        }

        /** GLSurfaceView.Renderer */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            renderer.onSurfaceCreated(gl, config);
            player.onSurfaceCreated(gl, config);
        }

        /** GLSurfaceView: only the first call installs a renderer, and it is always this view */
        @Override
        public void setRenderer(Renderer renderer) {
            if (rendererReady) return;
            rendererReady = true;
            super.setRenderer(VideoSurfaceView.this);
        }
    }

    /**
     * Shows message on the error line and, with showRetry, turns the action button into a retry
     * button with the Iconify refresh glyph; a later PlayButtonRunnable replaces that listener
     * again.
     */
    private class ErrorMessageRunnable  implements Runnable {
        private String message;
        private boolean showRetry;

        public ErrorMessageRunnable (String message, boolean showRetry) {
            this.message = message;
            this.showRetry = showRetry;
        }

        @Override
        public void run() {
            errorMessageView.setText(message);
            if (showRetry) {
                actionButton.setVisibility(VISIBLE);
                actionButton.setText("{fa-refresh}");
                actionButton.setOnClickListener(retryClickListener);
            }
        }
    }

    /**
     * Needs a surface with a live player, so call it after setCaseFile and before pausePlayback or
     * detach; the new mode applies to the callbacks that post playButtonRunnable from then on.
     */
    public void setUsePlayButton(boolean usePlayButton) {
        playButtonMode = usePlayButton;
        surfaceView.player.setPlaybackOptions(!playButtonMode, true);
    }

    /**
     * Replaces the still-image renderer's filter; the next setCaseFile builds a surface that
     * starts again with a plain GPUImageFilter.
     */
    public void setFilter(GPUImageFilter filter) {
        surfaceView.renderer.setFilter(filter);
    }

    /**
     * Replaces the player's filter but not surfaceView.filter, so getVideoFilter and the
     * brightness, contrast, corner, crop and rotation setters keep using the PixelateFilter built
     * in initRenderer.
     */
    public void setFilter(RotationFilter filter) {
        surfaceView.player.setFilter(filter);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        // Stored so that each surface created later gets the same listener; it is set on the
        // surface, not on this layout.
        this.touchListener = onTouchListener;
        surfaceView.setOnTouchListener(onTouchListener);
    }

    public void setUpWithCaseFile(CaseFile caseFile) {
        setCaseFileWithVisibility(caseFile, false);
    }

    /**
     * These filter setters write straight to the current surface's PixelateFilter; a later
     * setCaseFile builds a new surface and filter, so the values must be set again.
     */
    public void setBottomRight(PointF bottomRight) {
        surfaceView.filter.setBottomRight(bottomRight);
    }

    public void setBrightness(float brightness) {
        surfaceView.filter.setBrightness(brightness);
    }

    public void setContrast(float contrast) {
        surfaceView.filter.setContrast(contrast);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        onPreparedListener = preparedListener;
    }

    public int getSurfaceHeight() {
        // Measured size of the surface, 0 before its first layout pass.
        return surfaceView.getMeasuredHeight();
    }

    public int getSurfaceWidth() {
        return surfaceView.getMeasuredWidth();
    }

    public RotationFilter getVideoFilter() {
        return surfaceView.filter;
    }

    public CaseFile.Size getVideoSize() {
        // Frame size as displayed: a 1920x1080 frame with the filter at 90 or 270 degrees is
        // returned as 1080x1920; other rotations return the stored frameSize object itself.
        int rotation = surfaceView.filter.getRotation();
        if (rotation == 90 || rotation == 270) {
            return new CaseFile.Size(surfaceView.frameSize.height, surfaceView.frameSize.width);
        } else {
            return surfaceView.frameSize;
        }
    }

    public void setVideoRotation(int rotation) {
        // The offset is added to the requested rotation, so an offset of 270 plus 90 gives 360 on
        // the filter. The raw value is stored so onVideoSizeChanged can apply it again, and layout
        // is redone because width and height may swap.
        videoRotation = rotation;
        surfaceView.filter.setRotation(rotationOffset + rotation);
        surfaceView.updateAspectRatio();
        surfaceView.requestLayout();
    }

    public void setTitleChangedListener(TitleChangeListener listener) {
        titleChangeListener = listener;
    }

    public void setTopLeft(PointF topLeft) {
        surfaceView.filter.setTopLeft(topLeft);
    }

    public void setZoomRect(RectF sourceRect) {
        // null means no crop, which setCaseFile passes for unedited files.
        surfaceView.filter.setCropRect(sourceRect);
    }
}
