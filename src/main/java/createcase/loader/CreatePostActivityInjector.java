/*
 * Dagger members injector that sets three fields of CreatePostActivity from providers each time
 * injectMembers runs. The order is saved data, seniority groups, then repository. Each static
 * setter writes one field and can be used on its own.
 */
package createcase.loader;

import dagger.MembersInjector;

import javax.inject.Provider;

import java.util.List;

import net.fenratix.android.api.responses.SeniorityGroup;
import net.fenratix.android.cases.CaseRepository2;
import net.fenratix.android.createcase.posts.CreatePostActivity;
import net.fenratix.android.utils.ActivityPostState;

public final class CreatePostActivityInjector implements MembersInjector<CreatePostActivity> {
    private final Provider<ActivityPostState> savedDataProvider;
    /**
     * Supplies the whole seniority group list as one object; injection stores the reference it
     * returns in the activity's field.
     */
    private final Provider<List<SeniorityGroup>> seniorityGroupsProvider;
    private final Provider<CaseRepository2> repositoryProvider;

    public CreatePostActivityInjector(Provider<ActivityPostState> savedDataProvider, Provider<List<SeniorityGroup>> seniorityGroupsProvider, Provider<CaseRepository2> repositoryProvider) {
        this.savedDataProvider = savedDataProvider;
        this.seniorityGroupsProvider = seniorityGroupsProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static MembersInjector<CreatePostActivity> create(Provider<ActivityPostState> savedDataProvider, Provider<List<SeniorityGroup>> seniorityGroupsProvider, Provider<CaseRepository2> repositoryProvider) {
        return new CreatePostActivityInjector(savedDataProvider, seniorityGroupsProvider, repositoryProvider);
    }

    @Override
    public void injectMembers(CreatePostActivity instance) {
        // Each get runs just before its write, so a provider that throws leaves the later fields
        // unset.
        injectSavedData(instance, savedDataProvider.get());
        injectSeniorityGroups(instance, seniorityGroupsProvider.get());
        injectRepository(instance, repositoryProvider.get());
    }

    public static void injectSavedData(CreatePostActivity instance, ActivityPostState savedData) {
        instance.savedData = savedData;
    }

    public static void injectSeniorityGroups(CreatePostActivity instance, List<SeniorityGroup> seniorityGroups) {
        // Writes into the activity's seniorityGroup field, which must be public because this class
        // sits in another package.
        instance.seniorityGroup = seniorityGroups;
    }

    /**
     * Stores into the repo field, which the activity hands to its view model.
     */
    public static void injectRepository(CreatePostActivity instance, CaseRepository2 repository) {
        instance.repo = repository;
    }
}
