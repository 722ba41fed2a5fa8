/*
 * Writes the given feature-flag store straight into StartActivity's featurePermission field, as a
 * generated members injector would. The field must therefore be public, since this class sits in
 * another package.
 */
package start;

import net.fenratix.android.global.FeatureFlagsStore;
import net.fenratix.android.launch.verification.start.StartActivity;

/**
 * Sets the injected fields of StartActivity (what Dagger generates as StartActivity_MembersInjector).
 */
public final class StartActivityInjector {
    private StartActivityInjector() {
    }

    public static void injectFeaturePermission(StartActivity instance, FeatureFlagsStore featurePermission) {
        instance.featurePermission = featurePermission;
    }
}
