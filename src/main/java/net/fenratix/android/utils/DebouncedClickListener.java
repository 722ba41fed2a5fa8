/*
 * Click listener that passes at most one click per interval on to onDebouncedClick.
 */
package net.fenratix.android.utils;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private final long intervalMillis;
    private long lastClickTime;

    public DebouncedClickListener(long intervalMillis){
        this.intervalMillis = intervalMillis;
    }

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v){
        // lastClickTime starts at 0 on the uptime clock, so the first click passes. The interval
        // counts from the last accepted click: with 500 ms, clicks at 1000, 1300 and 1600 ms pass
        // only at 1000 and 1600.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < intervalMillis){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        onDebouncedClick(v);
    }
}
