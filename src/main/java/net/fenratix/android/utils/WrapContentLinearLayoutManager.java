/*
 * LinearLayoutManager that turns an IndexOutOfBoundsException during layout or vertical scrolling
 * into a log entry, so the RecyclerView keeps running.
 */
package net.fenratix.android.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * LinearLayoutManager that catches and logs IndexOutOfBoundsException thrown during layout and scrolling.
 */

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Crashlytics keeps this line in its log and sends it only with a later crash or
            // non-fatal report.
            FirebaseCrashlytics.getInstance().log("Fix for Fabric #1123. If you see this, the fix in WrapContentLinearLayoutManager worked, so you can remove the log: " + e.getMessage());
            Logger.logError("Fix for Fabric #1123", e);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.logWarning("Fix for Fabric #1123. If you see this, the fix in WrapContentLinearLayoutManager worked, so you can remove the log.", e);
        }
        // Reached only after a swallowed exception; 0 tells RecyclerView that no distance was
        // scrolled.
        return 0;
    }
}
