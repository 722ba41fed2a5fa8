/*
 * Shows a swipeable full-screen gallery of case files, read as a JSON list from the launching
 * intent, and overlays playback controls on video pages. The pager adapter does the playback and
 * reports progress and state back through listener callbacks, which drive the seek bar, time
 * labels, play/pause icon and analytics events. One shared Timer hides the controls three seconds
 * after it is scheduled and the caption five seconds after that, and most user interactions reset
 * it. Page selection runs again on each resume and decides whether controls show and which item
 * plays. The current page and video position survive recreation through the saved instance state.
 */
package net.fenratix.android.casedetails.casefiles;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.joanzapata.iconify.widget.IconButton;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import app.analytics.PlaybackEvent;
import app.cases.ui.MediaPagerAdapter;

import listeners.ServerButtonListener;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.global.ActionBarFrameActivity;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;
import net.fenratix.android.views.SimpleCaseFileView;

/**
 * ViewCaseFileActivity - Displays full-size images or videos in a media gallery.
 * 
 * This activity uses a MediaPagerAdapter to handle display/playback operations.
 */
public class ViewCaseFileActivity extends ActionBarFrameActivity implements ViewPager.OnPageChangeListener, ServerButtonListener, SimpleCaseFileView.VideoProgressListener {

    private ViewPager imagePager;
    /**
     * Package-visible so the caption-hiding timer task can reach it.
     */
    TextView captionView;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView remainingTimeView;
    private View progressIndicatorContainer;
    private View controlsContainer;
    private IconButton rewindButton;
    private IconButton playPauseButton;
    private IconButton forwardButton;

    private MediaPagerAdapter pagerAdapter;
    private List<CaseFile> caseFiles;
    /**
     * Index of the page to open with; taken from the intent, overridden by saved state, and forced
     * to 0 when out of range.
     */
    private int currentIndex;
    /**
     * Last page handled by onPageSelected; -1 until the first selection, so the first call always
     * counts as a page change.
     */
    private int selectedIndex = -1;
    /**
     * Set from playback callbacks for the current page; tells the play button to restart from 0
     * instead of resuming at the end.
     */
    private boolean completed;
    /**
     * Single timer shared by every hide task, so resetting it drops whichever hide is pending.
     */
    private Timer hideTimer;

    /**
     * Reset hide timer
     */
    private void resetHideTimer() {
        // A cancelled Timer accepts no new tasks, so cancelling also needs a fresh instance;
        // callers that only reset, such as pausing or seeking, keep the controls on screen until
        // something schedules a hide again.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer.purge();
            hideTimer = new Timer();
        } else {
            hideTimer = new Timer();
        }
    }

    /**
     * Schedule hiding controls
     */
    private void scheduleControlsHide() {
        resetHideTimer();
        // Controls hide 3 s after this call; hideControls then queues the caption hide, so the
        // caption goes 8 s after this call.
        hideTimer.schedule(new HideControlsTask(this), 3000);
    }

    /**
     * Hide controls
     */
    final void hideControls() {
        progressIndicatorContainer.setVisibility(View.GONE);
        controlsContainer.setVisibility(View.GONE);
        // Resetting here replaces the finished controls task with the caption task, which fires 5
        // s later.
        resetHideTimer();
        hideTimer.schedule(new HideCaptionTask(this), 5000);
    }
    /**
     * Show controls
     */
    private void showControls() {
        progressIndicatorContainer.setVisibility(View.VISIBLE);
        controlsContainer.setVisibility(View.VISIBLE);
        // The caption only reappears when there is a title to show; pages without one keep it
        // gone.
        if (!TextUtils.isEmpty(captionView.getText())) {
            captionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update play/pause icon
     */
    private void updatePlayPauseIcon(boolean isPlaying) {
        if (isPlaying) {
            playPauseButton.setText("{md-pause}");
        } else {
            playPauseButton.setText("{md-play-arrow}");
        }
    }

    /**
     * Update progress display for current video
     */
    private void updateProgress(int position, int duration) {
        // Times are in milliseconds: for position 125000 and duration 200000 the labels read 02:05
        // and -01:15. Minutes are not wrapped into hours.
        progressBar.setMax(duration);
        progressBar.setProgress(position, true);
        int remaining = duration - position;
        currentTimeView.setText(String.format(Locale.ENGLISH, "%02d:%02d", (position / (1000 * 60)), (position / 1000) % 60));
        remainingTimeView.setText(String.format(Locale.ENGLISH, "-%02d:%02d", (remaining / (1000 * 60)), (remaining / 1000) % 60));
        CaseFile currentCaseFile = caseFiles.get(currentIndex);
        // A progress event fires when the position is within 150 ms past a 5-second mark: 10100
        // leaves remainder 100 and fires, 10200 does not.
        if (currentCaseFile != null && Math.abs(position % 5000) <= 150) {
            AnalyticsTracker.trackVideoEvent(PlaybackEvent.PROGRESS, currentCaseFile.getId(), currentCaseFile.getCaseId(), currentCaseFile.getSourceUrl(), position);
        }
        // The end event fires once the position is within 150 ms of the duration.
        if (currentCaseFile != null && remaining <= 150) {
            AnalyticsTracker.trackVideoEvent(PlaybackEvent.END, currentCaseFile.getId(), currentCaseFile.getCaseId(), currentCaseFile.getSourceUrl(), position);
        }
    }

    /**
     * Check if controls are visible
     */
    private boolean areControlsVisible() {
        // The progress container stands for all the controls, since every show and hide path sets
        // both containers together.
        return progressIndicatorContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Rewind listener - jump back 10% of the duration, at most 30 seconds
     */
    private final View.OnClickListener rewindListener = view -> {
        // Resetting without rescheduling keeps the controls up after a skip.
        resetHideTimer();
        long currentProgress = getPagerAdapter().getCurrentVideoProgress();
        // Step is 10% of the duration capped at 30 s: a 120000 ms video rewinds 12000 and a 600000
        // ms one 30000; the target is clamped at 0, so 5000 minus 12000 seeks to 0.
        int rewindTime = Math.min(30000, (int) (getPagerAdapter().getCurrentVideoDuration() * 0.10));
        getPagerAdapter().restoreProgress((int) Math.max(currentProgress - rewindTime, 0));
    };

    /**
     * Play/Pause listener
     */
    private final View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getPagerAdapter().isCurrentPlaying()) {
                getPagerAdapter().pauseCurrent();
                updatePlayPauseIcon(false);
                // Pausing cancels the pending hide so the controls stay visible while paused.
                resetHideTimer();
            } else {
                if (completed) {
                    // A finished video would otherwise resume at its end, so seek to the start
                    // first.
                    getPagerAdapter().restoreProgress(0);
                }
                getPagerAdapter().resumeCurrent();
                updatePlayPauseIcon(true);
                scheduleControlsHide();
            }
        }
    };

    /**
     * Forward listener - jump ahead 10% of the duration, at most 30 seconds
     */
    private final View.OnClickListener forwardListener = view -> {
        resetHideTimer();
        long currentProgress = getPagerAdapter().getCurrentVideoProgress();
        long totalDuration = getPagerAdapter().getCurrentVideoDuration();
        int forwardTime = Math.min(30000, (int) (totalDuration * 0.10));
        // Same 10%, at most 30 s step as rewind, clamped to the duration so a skip near the end
        // lands exactly on it.
        getPagerAdapter().restoreProgress((int) Math.min(currentProgress + forwardTime, totalDuration));
    };

    /**
     * SeekBar listener
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        // Whether playback was running when the drag began, so it can be resumed once the drag
        // ends.
        private boolean wasPlaying;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; setProgress calls from updateProgress also trigger this
            // callback and must not feed back into playback.
            if (fromUser) {
                showControls();
                getPagerAdapter().restoreProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Playback pauses during the drag and the hide timer is cancelled so the controls
            // don't vanish mid-drag.
            wasPlaying = getPagerAdapter().isCurrentPlaying();
            resetHideTimer();
            if (wasPlaying) {
                getPagerAdapter().pauseCurrent();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (wasPlaying) {
                getPagerAdapter().resumeCurrent();
            }
            scheduleControlsHide();
        }
    };

    /**
     * Initialize the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_case_files);

        Intent intent = getIntent();
        // The intent gives the starting page; a saved state from recreation takes priority and
        // also carries the video position.
        this.currentIndex = intent.getIntExtra(CASEFILE_LOAD_INTO, 0);
        int videoPlaybackMs = 0;

        if (savedInstanceState != null) {
            videoPlaybackMs = savedInstanceState.getInt(CASEFILE_VIDEO_PROGRESS, 0);
            this.currentIndex = savedInstanceState.getInt(CASEFILE_LOAD_INTO, this.currentIndex);
        }

        // The timer must exist before any listener or callback can schedule on it.
        resetHideTimer();
        this.imagePager = findViewById(R.id.view_case_file_image_pager);
        this.captionView = findViewById(R.id.view_case_file_image_pager_caption);
        this.progressBar = findViewById(R.id.video_progress_bar);
        this.currentTimeView = findViewById(R.id.video_current_progress);
        this.remainingTimeView = findViewById(R.id.video_remaining_progress);
        this.progressIndicatorContainer = findViewById(R.id.video_progress_indicator_container);
        this.controlsContainer = findViewById(R.id.video_controls_container);
        this.rewindButton = findViewById(R.id.video_controls_rewind);
        this.playPauseButton = findViewById(R.id.video_controls_play);
        this.forwardButton = findViewById(R.id.video_controls_forward);

        this.caseFiles = getCaseFilesFromIntent();

        // With no JSON in the intent the pager gets no adapter, yet the control listeners below
        // are still attached.
        if (caseFiles != null) {
            imagePager.addOnPageChangeListener(this);
            imagePager.setAdapter(getPagerAdapter());
            // An out-of-range start index is logged with the case id and the list size, then
            // replaced by the first page.
            if (currentIndex < 0 || currentIndex >= caseFiles.size()) {
                Logger.logException("Case id: " + caseFiles.get(0).getCaseId() + "Case file count: " + caseFiles.size(),
                        new IllegalArgumentException("Case file index is incorrect"));
                currentIndex = 0;
            }
            imagePager.setCurrentItem(currentIndex);

            CaseFile cf = caseFiles.get(currentIndex);
            captionView.setText(cf.getTitle());
            captionView.setVisibility(TextUtils.isEmpty(cf.getTitle()) ? View.GONE : View.VISIBLE);

            // Set initial selection and restore progress
            getPagerAdapter().setSelectedPosition(currentIndex);
            // The saved position goes to the adapter both directly and as pending for the start
            // page; on a fresh start it is 0.
            getPagerAdapter().restoreProgress(videoPlaybackMs);
            getPagerAdapter().setPendingProgress(currentIndex, videoPlaybackMs);
        }

        this.progressBar.setOnSeekBarChangeListener(seekListener);
        this.rewindButton.setOnClickListener(rewindListener);
        this.playPauseButton.setOnClickListener(playPauseListener);
        this.forwardButton.setOnClickListener(forwardListener);

        // Sticky immersive mode hides the status and navigation bars, and the window keeps the
        // screen on while viewing.
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(flags);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig options = super.createActionBarOptions();
        options.leftButtonText = "{md-close}";
        options.textSizeLeft = 21;
        options.visibilityMode = 2;
        return options;
    }

    /**
     * Lazily create the pager adapter
     */
    private MediaPagerAdapter getPagerAdapter() {
        // Created on first use, so caseFiles must already be loaded; onCreate assigns it before
        // the first call.
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new MediaPagerAdapter(this.caseFiles, null, this.imagePager);
            this.pagerAdapter.setVideoProgressListener(this);
        }
        return this.pagerAdapter;
    }

    private static final String CASEFILE_LOAD_INTO = "casefile_load_into";
    private static final String CASEFILE_VIDEO_PROGRESS = "casefile_video_progress";
    private static final String CASE_FILE_JSON = "casefile_json";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Position is saved only once a video has progressed; otherwise the restored activity
        // reopens on the intent's page at 0. toIntExact throws if the position exceeds an int.
        if (getPagerAdapter().getCurrentVideoProgress() > 0) {
            outState.putInt(CASEFILE_LOAD_INTO, imagePager.getCurrentItem());
            outState.putInt(CASEFILE_VIDEO_PROGRESS, Math.toIntExact(getPagerAdapter().getCurrentVideoProgress()));
        }
    }

    private List<CaseFile> getCaseFilesFromIntent() {
        String json = getIntent().getStringExtra(CASE_FILE_JSON);
        if (json != null) {
            Type type = new TypeToken<List<CaseFile>>() {
            }.getType();
            // The TypeToken keeps the generic element type so Gson builds CaseFile objects rather
            // than maps.
            return BaseRepository.getGson2().fromJson(json, type);
        }
        return null;
    }

    @Override
    public void onRightActionClick(ServerButton button) {
        // No-op
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // No-op
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // No-op
    }

    @Override
    public void onPageSelected(int position) {
        resetHideTimer();
        // An invalid position or a missing list closes the gallery.
        if (caseFiles == null || position >= caseFiles.size() || position < 0) {
            finish();
            return;
        }

        CaseFile cf = caseFiles.get(position);
        captionView.setText(cf.getTitle());
        captionView.setVisibility(TextUtils.isEmpty(cf.getTitle()) ? View.GONE : View.VISIBLE);
        // Leaving a page pauses whatever was playing there before the new page is tracked.
        if (position != selectedIndex) {
            getPagerAdapter().pauseAt(selectedIndex);
            selectedIndex = position;
        }
        getPagerAdapter().setSelectedPosition(position);
        if (cf.isVideo()) {
            showControls();
            updateProgress((int) getPagerAdapter().getCurrentVideoProgress(), (int) getPagerAdapter().getCurrentVideoDuration());
            // Auto-hide is only scheduled near the start of a video (under 500 ms); a page
            // reopened mid-video keeps its controls shown.
            if (getPagerAdapter().getCurrentVideoProgress() < 500) {
                scheduleControlsHide();
            }
            updatePlayPauseIcon(getPagerAdapter().isCurrentPlaying());
        } else {
            progressIndicatorContainer.setVisibility(View.GONE);
            controlsContainer.setVisibility(View.GONE);
        }
        // playAt runs for every page, video or not, after the caption and controls are set.
        getPagerAdapter().playAt(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-running selection on resume refreshes caption and controls and asks the adapter to
        // play the current item again.
        onPageSelected(imagePager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending hide tasks from touching views after the activity is destroyed.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer.purge();
        }
        super.onDestroy();
    }

    @Override
    public void onTitleClick() {
        // No-op
    }

    @Override
    public void onLeftActionClick(ServerButton button) {
        onBackPressed();
    }

    @Override
    public void onVideoProgress(CaseFile file, int position, int duration) {
        // indexOf compares with equals; progress from any page other than the visible one pauses
        // that page instead of updating the bar.
        if (caseFiles.indexOf(file) != imagePager.getCurrentItem()) {
            getPagerAdapter().pauseAt(caseFiles.indexOf(file));
        } else {
            updateProgress(position, duration);
        }
    }

    @Override
    public void onPlaybackStateChanged(CaseFile file, boolean isPlaying, boolean isCompleted) {
        // State reports from pages other than the visible one are ignored.
        if (caseFiles.indexOf(file) == this.imagePager.getCurrentItem()) {
            this.completed = isCompleted;
            updatePlayPauseIcon(isPlaying);
            if (isPlaying) {
                scheduleControlsHide();
            }
        }
    }

    @Override
    public void onVideoClicked(CaseFile file) {
        if (this.areControlsVisible()) {
            // hideControls would leave the caption for another 5 s; a tap hides it at once.
            hideControls();
            captionView.setVisibility(View.GONE);
        } else {
            showControls();
            scheduleControlsHide();
        }
        // A tap always resumes a paused video, whether it shows or hides the controls.
        if (!getPagerAdapter().isCurrentPlaying()) {
            getPagerAdapter().resumeCurrent();
        }
    }
}
