/*
 * Stand-in for MultiStateView (com.kennyc:multistateview), which no reachable registry serves. A
 * frame that shows one view per state (content, loading, error, empty) and hides the others. The
 * children given in the layout are the content; the other states get their view from
 * setViewForState, and the loading state falls back to a centred spinner. Both the 1.x constants
 * (VIEW_STATE_CONTENT, ...) and the 2.x ViewState enum that the app uses are offered.
 */
package com.kennyc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.EnumMap;
import java.util.Map;

public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT,
        LOADING,
        ERROR,
        EMPTY
    }

    public static final ViewState VIEW_STATE_CONTENT = ViewState.CONTENT;
    public static final ViewState VIEW_STATE_LOADING = ViewState.LOADING;
    public static final ViewState VIEW_STATE_ERROR = ViewState.ERROR;
    public static final ViewState VIEW_STATE_EMPTY = ViewState.EMPTY;

    private final Map<ViewState, View> stateViews = new EnumMap<>(ViewState.class);
    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context) {
        super(context);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateStateViews(attrs);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateStateViews(attrs);
    }

    /**
     * As the library does for its msv_loadingView, msv_errorView and msv_emptyView layout
     * attributes (app namespace): each named layout is inflated into this frame as the view of
     * its state, and msv_viewState (content, error, empty, loading) picks the first state.
     */
    private void inflateStateViews(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        String ns = "http://schemas.android.com/apk/res-auto";
        inflateStateView(attrs.getAttributeResourceValue(ns, "msv_loadingView", 0), ViewState.LOADING);
        inflateStateView(attrs.getAttributeResourceValue(ns, "msv_errorView", 0), ViewState.ERROR);
        inflateStateView(attrs.getAttributeResourceValue(ns, "msv_emptyView", 0), ViewState.EMPTY);
        int state = attrs.getAttributeIntValue(ns, "msv_viewState", -1);
        if (state >= 0) {
            setViewState(state);
        }
    }

    private void inflateStateView(int layoutRes, ViewState state) {
        if (layoutRes != 0) {
            View view = android.view.LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
            stateViews.put(state, view);
            addView(view);
        }
    }

    /**
     * The 1.x int form: 0 content, 1 error, 2 empty, 3 loading.
     */
    public void setViewState(int state) {
        switch (state) {
            case 1:
                setViewState(ViewState.ERROR);
                break;
            case 2:
                setViewState(ViewState.EMPTY);
                break;
            case 3:
                setViewState(ViewState.LOADING);
                break;
            default:
                setViewState(ViewState.CONTENT);
                break;
        }
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        viewState = state;
        if (state == ViewState.LOADING && !stateViews.containsKey(ViewState.LOADING)) {
            ProgressBar spinner = new ProgressBar(getContext());
            addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            stateViews.put(ViewState.LOADING, spinner);
        }
        updateVisibility();
    }

    /**
     * The view shown in the given state; it is added to this frame if it is not a child yet.
     */
    public void setViewForState(View view, ViewState state) {
        View previous = stateViews.get(state);
        if (previous != null && previous != view && previous.getParent() == this) {
            removeView(previous);
        }
        stateViews.put(state, view);
        if (view.getParent() == null) {
            addView(view);
        }
        updateVisibility();
    }

    public View getView(ViewState state) {
        if (state == ViewState.CONTENT && !stateViews.containsKey(ViewState.CONTENT)) {
            // The first child that is not the view of another state.
            for (int i = 0; i < getChildCount(); i++) {
                if (!stateViews.containsValue(getChildAt(i))) {
                    return getChildAt(i);
                }
            }
            return null;
        }
        return stateViews.get(state);
    }

    private void updateVisibility() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            View shown = getView(viewState);
            if (shown == null && viewState == ViewState.CONTENT) {
                child.setVisibility(VISIBLE);
            } else {
                child.setVisibility(child == shown ? VISIBLE : GONE);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateVisibility();
    }
}
