package createcase.loader;

import dagger.MembersInjector;

import java.util.List;

import net.fenratix.android.api.responses.SeniorityGroup;
import net.fenratix.android.cases.CaseRepository2;
import net.fenratix.android.createcase.posts.CreatePostActivity;
import net.fenratix.android.utils.ActivityPostState;

/**
 * Plain field setters. The list is stored as passed.
 */
public final class CreatePostActivityInjector implements MembersInjector<CreatePostActivity> {
    public static void injectSavedData(CreatePostActivity instance, ActivityPostState savedData) {
        instance.savedData = savedData;
    }

    public static void injectSeniorityGroups(CreatePostActivity instance, List<SeniorityGroup> seniorityGroups) {
        instance.seniorityGroups = seniorityGroups;
    }

    /**
     * Stores into the caseRepository field, not one named repository.
     */
    public static void injectRepository(CreatePostActivity instance, CaseRepository2 repository) {
        instance.caseRepository = repository;
    }
}
