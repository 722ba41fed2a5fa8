/*
 * Assigns the given SpecialtyCache to an EditablePollView's appResources field. The class has only
 * static members, and its private constructor blocks instances.
 */
package pollview;

import net.fenratix.android.createcase.view.EditablePollView;
import net.fenratix.android.utils.SpecialtyCache;

/**
 * Sets the injected fields of EditablePollView (what Dagger generates as EditablePollView_MembersInjector).
 */
public final class EditablePollViewInjector {
    private EditablePollViewInjector() {
    }

    public static void injectAppResources(EditablePollView instance, SpecialtyCache appResources) {
        instance.appResources = appResources;
    }
}
