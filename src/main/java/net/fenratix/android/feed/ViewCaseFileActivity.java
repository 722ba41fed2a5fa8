/*
 * Shows a swipeable full-screen pager of case files, given as JSON in the launching intent, with a
 * caption and video controls that hide on timers. A single CaseFilePlayer, created on first use,
 * is both the pager's adapter and the playback engine, and it reports progress and play state back
 * through the CaseFileListener callbacks. onPageSelected is the central step: it stops the
 * previous video, activates the new page and shows or hides the controls. Every control action
 * first cancels the shared hideTimer and then reschedules it, so at most one pending hide chain
 * runs at a time.
 */
package net.fenratix.android.feed;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.joanzapata.iconify.widget.IconButton;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.fenratix.android.R;
import net.fenratix.android.api.ApiClient;
import net.fenratix.android.base.BaseActivity;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.listeners.ButtonClickListener;
import net.fenratix.android.media.CaseFilePlayer;
import net.fenratix.android.utils.DebugLog;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;
import net.fenratix.android.views.SimpleCaseFileView;

/**
 * Activity to view case files.
 */
public class ViewCaseFileActivity extends BaseActivity implements ViewPager.OnPageChangeListener, ButtonClickListener, SimpleCaseFileView.CaseFileListener {
    /**
     * Index of the page whose video was last activated; -1 until the first page selection, so the
     * first change of page always counts as a new index.
     */
    private int currentIndex = -1;

    private ViewPager pager;

    private TextView captionView;
    private SeekBar progressBar;
    private TextView currentProgressView;
    private TextView remainingProgressView;

    private View progressIndicatorContainer;
    private View controlsContainer;

    private IconButton rewindButton;
    private IconButton playButton;
    private IconButton forwardButton;

    /**
     * Shared by every hide schedule; resetHideTimer replaces it because a cancelled
     * java.util.Timer cannot take new tasks.
     */
    private Timer hideTimer;

    /**
     * Last end-of-playback flag reported for the current page; the play button uses it to restart
     * from 0 instead of resuming at the end.
     */
    private boolean playbackEnded;

    private List<CaseFile> caseFiles;
    private CaseFilePlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_case_files);

        Intent intent = getIntent();
        // The start index comes from the intent, but a saved bundle overrides it so a rotation
        // keeps the same page and video position.
        int loadInto = intent.getIntExtra("casefile_load_into", 0);
        int videoCurrentProgress = 0;
        if (savedInstanceState != null) {
            videoCurrentProgress = savedInstanceState.getInt("casefile_video_progress", 0);
            loadInto = savedInstanceState.getInt("casefile_load_into", loadInto);
        }

        resetHideTimer();

        pager = (ViewPager) findViewById(R.id.view_case_file_image_pager);
        captionView = (TextView) findViewById(R.id.view_case_file_image_pager_caption);
        progressBar = (SeekBar) findViewById(R.id.video_progress_bar);
        currentProgressView = (TextView) findViewById(R.id.video_current_progress);
        remainingProgressView = (TextView) findViewById(R.id.video_remaining_progress);
        progressIndicatorContainer = findViewById(R.id.video_progress_indicator_container);
        controlsContainer = findViewById(R.id.video_controls_container);
        rewindButton = (IconButton) findViewById(R.id.video_controls_rewind);
        playButton = (IconButton) findViewById(R.id.video_controls_play);
        forwardButton = (IconButton) findViewById(R.id.video_controls_forward);

        // When the JSON extra is absent, caseFiles stays null and the pager is left empty;
        // onResume then calls onPageSelected, which finishes the activity.
        caseFiles = loadCaseFiles();
        if (caseFiles != null) {
            pager.addOnPageChangeListener(this);
            pager.setAdapter(getPlayer());
            // An out-of-range start index is logged rather than thrown and falls back to the first
            // file, e.g. index 5 with 3 files opens file 0.
            if (loadInto < 0 || loadInto >= caseFiles.size()) {
                DebugLog.logError("Case id: " + caseFiles.get(0).getCaseId() +
                        "Case file count: " + caseFiles.size(),
                        new IllegalArgumentException("Case file index is incorrect"));
                loadInto = 0;
            }
            pager.setCurrentItem(loadInto);
            CaseFile caseFile = caseFiles.get(loadInto);
            captionView.setText(caseFile.getCaption());
            captionView.setVisibility(TextUtils.isEmpty(caseFile.getCaption()) ? View.GONE : View.VISIBLE);

            // The restored position is applied both as a seek and as the initial progress for that
            // page, so playback and the displayed progress start from the same point.
            getPlayer().activate(loadInto);
            getPlayer().seekTo(videoCurrentProgress);
            getPlayer().setInitialProgress(loadInto, videoCurrentProgress);
        }

        progressBar.setOnSeekBarChangeListener(seekBarListener);
        rewindButton.setOnClickListener(rewindClickListener);
        playButton.setOnClickListener(playPauseClickListener);
        forwardButton.setOnClickListener(forwardClickListener);

        // Sticky immersive mode keeps the status and navigation bars hidden during viewing and
        // brings them back only briefly after a swipe from the edge.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the page selection logic on every resume, so the current page's controls and
        // play state are rebuilt after returning to the activity.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer.purge();
        }
        if (player != null) {
            player.stopVideo(currentIndex);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Index and position are saved only once playback has moved past 0; otherwise onCreate
        // falls back to the intent's index and position 0.
        if (getPlayer().getCurrentPosition() > 0) {
            outState.putInt("casefile_load_into", pager.getCurrentItem());
            outState.putInt("casefile_video_progress", getPlayer().getCurrentPosition());
        }
    }

    /**
     * Creates the player lazily with the list loaded in onCreate, so it must not be first called
     * before loadCaseFiles has run.
     */
    private CaseFilePlayer getPlayer() {
        if (player == null) {
            player = new CaseFilePlayer(caseFiles, null, pager);
            player.setListener(this);
        }
        return player;
    }

    private List<CaseFile> loadCaseFiles() {
        String caseFileJson = getIntent().getStringExtra("casefile_json");
        if (caseFileJson != null) {
            // The anonymous TypeToken subclass keeps the generic List<CaseFile> type for Gson,
            // which a plain List.class would lose.
            Type listType = new TypeToken<List<CaseFile>>() {
            }.getType();
            return ApiClient.getGson().fromJson(caseFileJson, listType);
        } else {
            return null;
        }
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig getActionBarConfig() {
        FenraTixActionBar.ActionBarConfig config = super.getActionBarConfig();
        config.leftIcon = "{md-close}";
        config.leftIconSize = 21;
        config.mode = 2;
        return config;
    }

    @Override
    public void onPrimaryButtonClick(ServerButton button) {
        onBackPressed();
    }

    @Override
    public void onSecondaryButtonClick(ServerButton button) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Times are in milliseconds and shown as mm:ss, e.g. current 83500 and duration 120000 give
     * "01:23" and "-00:36" remaining.
     */
    private void updateProgress(int current, int duration) {
        progressBar.setMax(duration);
        // The animated setProgress overload exists only from API 24 (N); older versions jump
        // straight to the new value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(current, true);
        } else {
            progressBar.setProgress(current);
        }
        int remaining = duration - current;

        currentProgressView.setText(String.format("%02d:%02d", current / 1000 / 60, current / 1000 % 60));
        remainingProgressView.setText(String.format("-%02d:%02d", remaining / 1000 / 60, remaining / 1000 % 60));
    }

    private void resetHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer.purge();
            hideTimer = new Timer();
        } else {
            hideTimer = new Timer();
        }
    }

    @Override
    public void onPageSelected(int position) {
        resetHideTimer();
        if (caseFiles == null || position >= caseFiles.size() || position < 0) {
            finish();
            return;
        }

        CaseFile caseFile = caseFiles.get(position);

        captionView.setText(caseFile.getCaption());
        captionView.setVisibility(TextUtils.isEmpty(caseFile.getCaption()) ? View.GONE : View.VISIBLE);

        // Stops the old video only when the page actually changed, so a resume on the same page
        // keeps its playback.
        if (position != currentIndex) {
            getPlayer().stopVideo(currentIndex); // Old video.
            currentIndex = position;
        }
        getPlayer().activate(position); // New video.

        if (caseFile.isVideo()) {
            showControls();
            updateProgress(getPlayer().getCurrentPosition(), getPlayer().getDuration());
            // Controls stay visible when returning to a video already past 500 ms, and auto-hide
            // only for one that is just starting.
            if (getPlayer().getCurrentPosition() < 500) {
                scheduleHide();    //Only schedule hide if the video is just starting.
            }
            updatePlayButton(getPlayer().isPlaying());
        } else {
            progressIndicatorContainer.setVisibility(View.GONE);
            controlsContainer.setVisibility(View.GONE);
        }

        getPlayer().onItemSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onProgressUpdate(CaseFile caseFile, int current, int duration) {
        if (caseFiles.indexOf(caseFile) != pager.getCurrentItem()) {
            getPlayer().stopVideo(caseFiles.indexOf(caseFile));
            return;
        }
        updateProgress(current, duration);
    }

    private void updatePlayButton(boolean isPlaying) {
        if (isPlaying) {
            playButton.setText("{md-pause}");
        } else {
            playButton.setText("{md-play-arrow}");
        }
    }

    @Override
    public void onPlaybackStateChanged(CaseFile caseFile, boolean isPlaying, boolean playbackEnded) {
        // State changes from other pages are ignored so they cannot alter the play button or the
        // ended flag of the current page.
        if (caseFiles.indexOf(caseFile) != pager.getCurrentItem()) {
            return;
        }
        this.playbackEnded = playbackEnded;
        updatePlayButton(isPlaying);
        if (isPlaying) {
            scheduleHide();
        }
    }

    @Override
    public void onCaseFileClicked(CaseFile caseFile) {
        if (isControlsVisible()) {
            hideControls();
            captionView.setVisibility(View.GONE);
        } else {
            showControls();
            scheduleHide();
        }
        if (!getPlayer().isPlaying()) {
            getPlayer().play();
        }
    }

    @Override
    public void onCaseFileReady() {
    }

    /**
     * Visibility of the progress bar stands for the whole overlay, because show and hide always
     * change both containers together.
     */
    private boolean isControlsVisible() {
        return progressIndicatorContainer.getVisibility() == View.VISIBLE;
    }

    private void showControls() {
        progressIndicatorContainer.setVisibility(View.VISIBLE);
        controlsContainer.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(captionView.getText())) {
            captionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Overlay hides 3 s after the last call; the timer's task thread must post back through
     * runOnUiThread to touch views.
     */
    private void scheduleHide() {
        //Ensure that no scheduled hide ops are pending
        resetHideTimer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> hideControls());
            }
        }, 3000);
    }

    /**
     * Hiding is staged: controls go at once and the caption 5 s later, so a scheduleHide call
     * clears all of them after 8 s in total.
     */
    private void hideControls() {
        progressIndicatorContainer.setVisibility(View.GONE);
        controlsContainer.setVisibility(View.GONE);
        resetHideTimer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> captionView.setVisibility(View.GONE));
            }
        }, 5000);
    }

    private View.OnClickListener rewindClickListener = v -> {
        resetHideTimer();
        int progress = getPlayer().getCurrentPosition();

        int duration = getPlayer().getDuration();
        // Jump is 10% of the duration capped at 30 s, e.g. 120000 ms gives 12000, and rewinding
        // from 5000 clamps to 0.
        int rewindAmount = Math.min(30000, (int) (((double) duration) * 0.1));

        progress = Math.max(progress - rewindAmount, 0);
        getPlayer().seekTo(progress);
    };

    private View.OnClickListener forwardClickListener = v -> {
        resetHideTimer();
        int progress = getPlayer().getCurrentPosition();

        int duration = getPlayer().getDuration();
        int forwardAmount = Math.min(30000, (int) (((double) duration) * 0.1));
        // Forward uses the same step and clamps to the duration, e.g. 115000 plus 12000 on a
        // 120000 ms video seeks to 120000.
        progress = Math.min(progress + forwardAmount, duration);
        getPlayer().seekTo(progress);
    };

    private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getPlayer().isPlaying()) {
                getPlayer().pause();
                updatePlayButton(false);
                resetHideTimer();
            } else {
                // After playback has ended, play restarts from 0 instead of resuming at the end
                // position.
                if (playbackEnded) {
                    getPlayer().seekTo(0);
                }
                getPlayer().play();
                updatePlayButton(true);
                scheduleHide();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Remembers whether playback ran when the drag began, so it resumes only if it was playing
        // before the user started dragging.
        private boolean wasPlaying;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; the setProgress calls from updateProgress report fromUser
            // false and therefore do not feed back into a seek.
            if (fromUser) {
                showControls();
                getPlayer().seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            wasPlaying = getPlayer().isPlaying();
            resetHideTimer();
            if (wasPlaying) {
                getPlayer().pause();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (wasPlaying) {
                getPlayer().play();
            }
            scheduleHide();
        }
    };
}
