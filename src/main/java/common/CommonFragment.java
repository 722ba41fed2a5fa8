/*
 * A base fragment whose public fields are filled from App's component in onAttach, so subclasses
 * can use them from onAttach onward, but not before. The context's application must be App, or the
 * cast throws.
 */
package common;

import android.content.Context;

import androidx.fragment.app.Fragment;

import javax.inject.Inject;

import analytics.AnalyticsBridge;
import net.fenratix.android.global.FeatureFlagsStore;
import net.fenratix.android.utils.ActivityPostState;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.SpecialtyCache;

/**
 * Base of fragments that take the app-wide services from the app component; they are injected when
 * they are attached.
 */
public abstract class CommonFragment extends Fragment {
    @Inject
    public AnalyticsBridge analytics;

    @Inject
    public FeatureFlagsStore featurePermission;

    @Inject
    public SpecialtyCache appResources;

    @Inject
    public ActivityPostState savedData;

    @Override
    public void onAttach(Context context) {
        // Injection follows super.onAttach, so the fields are set before onCreate runs.
        super.onAttach(context);
        ((App) context.getApplicationContext()).getAppComponent().inject(this);
    }
}
