/*
 * Builds a pager over a copy of the activity's file list and opens it at the position stored in
 * its arguments; the adapter also listens to page changes. displayFile stores the new position
 * first, so a view built later opens there too. If a view exists, it then copies the list again
 * and refreshes the pager. Changes to the activity's list are not seen until displayFile is
 * called.
 */
package net.fenratix.android.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.cases.ui.CaseFilePagerAdapter;

import net.fenratix.android.R;
import net.fenratix.android.global.FenraTixFragment;

/**
 * Shows the photos and videos of {@link MediaActivity}, one page each. Done finishes editing; the
 * toolbar's back arrow returns to capture.
 */
public class MediaDisplayFragment extends FenraTixFragment {

    private static final String KEY_DISPLAY_NUMBER = "net.fenratix.android.media.KEY_DISPLAY_NUMBER";

    private ViewPager pager;
    private CaseFilePagerAdapter adapter;

    public static MediaDisplayFragment newInstance(int displayNumber) {
        MediaDisplayFragment fragment = new MediaDisplayFragment();
        Bundle args = new Bundle();
        // Negative positions are clamped to 0; for example, -1 opens the first page.
        args.putInt(KEY_DISPLAY_NUMBER, Math.max(displayNumber, 0));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_media_edit_display, container, false);
        pager = view.findViewById(R.id.media_edit_case_view_pager);
        // The host must be a MediaActivity, because the cast fails for any other activity.
        MediaActivity activity = (MediaActivity) requireActivity();
        // A copy, so the adapter keeps its own list until displayFile replaces it.
        adapter = new CaseFilePagerAdapter(new ArrayList<>(activity.getAllFiles()), null, pager, true);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(adapter);

        Toolbar toolbar = view.findViewById(R.id.tbMediaEdit);
        toolbar.setNavigationOnClickListener(v -> activity.goBack());
        view.findViewById(R.id.btnMediaEditDone).setOnClickListener(v -> activity.finishEditing());

        // Read back from the arguments, which displayFile may have changed since newInstance.
        int displayNumber = getArguments() != null ? getArguments().getInt(KEY_DISPLAY_NUMBER, 0) : 0;
        pager.setCurrentItem(displayNumber);
        return view;
    }

    /**
     * Reloads the files from the activity and shows the given one.
     */
    public void displayFile(int displayNumber) {
        if (getArguments() != null) {
            // Stored even when there is no view, so a later createContentView opens at this file.
            getArguments().putInt(KEY_DISPLAY_NUMBER, Math.max(displayNumber, 0));
        }
        // Before the view is built there is no pager to refresh.
        if (adapter == null || pager == null) {
            return;
        }
        adapter.setCaseFiles(new ArrayList<>(((MediaActivity) requireActivity()).getAllFiles()));
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(Math.max(displayNumber, 0));
    }
}
