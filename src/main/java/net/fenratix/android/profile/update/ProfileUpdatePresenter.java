/*
 * Keeps the user as loaded and an edited user side by side and applies each profile edit to the
 * edited one, then tells the view whether Save should be enabled. hasChanges decides this from
 * UserDiffComparator's field checks, the order of institution ids and a flag set through setDirty.
 * saveUser sends the edited user with an optional avatar file. On the server's reply it deletes
 * the stored credential for the old email if the address changed, and hands the saved user to the
 * view. Every subscription goes into the inherited disposables container.
 */
package net.fenratix.android.profile.update;

import android.app.Application;
import android.text.TextUtils;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mvp.ListPresenter;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.ViewObserver;
import net.fenratix.android.api.responses.ActivityReply;
import net.fenratix.android.api.responses.FeedEntriesResponse;
import net.fenratix.android.api.responses.PlainCategory;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.feed.repo.FeedRepository;
import net.fenratix.android.signup.CategoryRepository;
import net.fenratix.android.signup.UserType;
import net.fenratix.android.utils.App;

/**
 * The model pairs the loaded user (first) with the edited user (second); the setters below change
 * only the second, and hasChanges compares the two.
 */
class ProfileUpdatePresenter extends ListPresenter<UserPair, ProfileUpdateView> {
    private final Application application;

    ProfileUpdatePresenter(Application application, User user, User editedUser){
        this.application = application;
        setModel(new UserPair(user,editedUser));
    }

    /**
     * Compares institutions position by position by id, so the same institutions in another order
     * count as a change; the size check comes first so get(x) stays in range for the second list.
     */
    private boolean groupsMatch() {
        if(model.getFirstUser().getInstitutions().size() != model.getSecondUser().getInstitutions().size()) return false;

        for(int x = 0 ; x < model.getFirstUser().getInstitutions().size() ; x++) {
            if(!model.getFirstUser().getInstitutions().get(x).getId()
                .equals(model.getSecondUser().getInstitutions().get(x).getId())) return false;
        }
        return true;
    }

    private boolean listsMatch(List<String> first, List<String> second) {
        // Null lists only match other null lists; otherwise the sorted contents are compared.

        if(first == null && second == null) return true;
        if(first == null && second != null) return false;
        if(first != null && second == null) return false;
        if(first.size() != second.size()) return false;
        // Sorting happens in place on the lists passed in, so order is ignored: ["b", "a"] matches
        // ["a", "b"], and both lists stay sorted afterwards.
        Collections.sort(first);
        Collections.sort(second);
        return first.equals(second);
    }

    User getOriginalUser() {
        return model.getFirstUser();
    }

    User getEditedUser() {
        return model.getSecondUser();
    }

    /**
     * Save is enabled when any compared field differs, when setDirty(true) was called, or when the
     * institution ids differ in count or order.
     */
    boolean hasChanges() {
        return new UserDiffComparator().compare(getOriginalUser(), getEditedUser()) != 0 ||
            model.changed || !groupsMatch();
    }

    /**
     * While set, hasChanges reports true whatever the field comparison finds.
     */
    void setDirty(boolean dirty) {
        model.changed = dirty;
    }

    void saveUser(File avatarFile ) {
        if (getView() != null) getView().showProgress();
        // The reply handler reads the model's users when the reply arrives, not as they were when
        // this request was sent.
        disposables.add(UserRepository.updateUserWithAvatar(application, model.getSecondUser(), avatarFile, false)
            .subscribeWith(new ViewObserver<ResponseReply<User>>(getView()) {
                @Override
                public void onReply(ResponseReply<User> reply) {

                    if (getView() != null) getView().hideProgress();
                    // Check if the user email has been updated from previous email.
                    // If so, the old email credentials need to be removed.
                    User newUser = reply.getResponse();

                    // The email check here reads the original user, so the old credential is
                    // deleted when the server returns a different address.
                    if(model.getFirstUser().getEmail()!=null && !model.getFirstUser().getEmail().isEmpty() &&  newUser.getEmail() != null
                            && !newUser.getEmail().equalsIgnoreCase(model.getFirstUser().getEmail())) {
                        Credential oldCredential = new Credential.Builder(model.getFirstUser().getEmail()).build();
                        Credentials.getClient(App.getAppContext()).delete(oldCredential);
                    }

                    if((model.getSecondUser().getEmail() == null || model.getSecondUser().getEmail().isEmpty()) && newUser.getEmail() != null && !newUser.getEmail().isEmpty())
                        AnalyticsTracker.trackEmailCaptured(newUser, "Profile", null);

                    if (getView() != null) getView().onProfileSaved(newUser);
                }
            }));
    }

    void setJobTitle(final PlainCategory pickedJobTitle, String seniorityLevel) {

        // Kind and seniority category are set first, so isMedicalStudent and isDental below are
        // read after this change.
        getEditedUser().setUserKind(UserType.fromApiValue(seniorityLevel));

        getEditedUser().setSeniorityCategory(pickedJobTitle);
        // A student gets a fixed job title, either the dental-student string or the kind's display
        // name, and returns to the form; anyone else takes the picked label and goes on to the job
        // title picker.
        if ( getEditedUser().isMedicalStudent()) {

            String jobTitle = getEditedUser().isDental() ?
                App.getAppContext().getString(R.string.profile_job_title_dental_student)
                : getEditedUser().getUserKind().getDisplayName();

            // Set our job title
            getEditedUser().setJobTitle(jobTitle);
            getView().showProfileForm();

        } else {
            // Set job title
            getEditedUser().setJobTitle(pickedJobTitle.getLabel());

            getView().showJobTitlePicker(getEditedUser(), "Edit profile - pick job title");
        }

        if(getView()!=null) getView().setSaveEnabled(hasChanges());
    }

    void setProfession(UserType userType){

        // Read before any change so the check at the end can compare the old and new state.
        boolean wasMedicalStudent = getEditedUser().isMedicalStudent();

        final List<PlainCategory> seniorities = CategoryRepository
            .getCategoriesByKey(application, userType.getApiValue());

        boolean categoriesAreEmpty = seniorities.size() == 0;

        boolean isHealthCareProfessional = userType == UserType.HEALTHCARE_PROFESSIONAL;
        boolean isNurse = userType == UserType.NURSE;

        // No categories, and neither healthcare professional nor nurse, ends here with the kind's
        // display name as job title; other types with categories open the profession picker
        // without setting the kind; healthcare professionals and nurses go to the job title picker
        // even with no categories.
        if (categoriesAreEmpty && !isHealthCareProfessional && !isNurse) {

            // Save the user kind
            getEditedUser().setUserKind(userType);

            // Set the user type's label as job title
            getEditedUser().setJobTitle(userType.getDisplayName());

            getView().showProfileForm();

        } else if (!isHealthCareProfessional && !isNurse) {

            // There are categories to pick from
            if(getView()!=null) getView().showProfessionPicker(userType);

        } else {
            getEditedUser().setUserKind(userType);
            if(getView()!=null) getView().showJobTitlePicker(getEditedUser(),"My profile");
        }

        // Only a change from medical student to non-student starts this fetch.
        if (wasMedicalStudent && !getEditedUser().isMedicalStudent()) {
            disposables.add(new FeedRepository().getFeedEntries(null, 1).subscribeWith(new io.reactivex.observers.DisposableObserver<ActivityReply<FeedEntriesResponse>>() {
                @Override
                public void onNext(ActivityReply<FeedEntriesResponse> reply) {
                    // Disposing on the first reply makes this a one-shot request; errors are
                    // ignored, and showFeedFilters is then not called.
                    dispose();
                    Map<String, Boolean> filters = reply.getResponse().getFilters();
                    // Removal goes through the iterator so entries can be dropped inside the loop
                    // without a ConcurrentModificationException; only filters mapped to true
                    // remain, e.g. {a:true, b:false} becomes {a:true}.
                    for (Iterator<Map.Entry<String, Boolean>> it = filters.entrySet().iterator(); it.hasNext(); ) {
                        if (!it.next().getValue()) {
                            it.remove();
                        }
                    }
                    getView().showFeedFilters(BaseRepository.getGson2().toJson(filters));
                }

                @Override
                public void onComplete() {}

                @Override
                public void onError(Throwable e) {}
            }));
        }

        if(getView()!=null) getView().setSaveEnabled(hasChanges());
    }

    void setPhoneNumber(String number, String countryCode){
        // An empty number is stored without the country code, so clearing the field leaves no bare
        // prefix; otherwise code and number are joined, e.g. "44" and "123" give "44123".
        if (number.isEmpty()) getEditedUser().setContactMobile(number);
        else {
            String fullNum = countryCode + number;
            getEditedUser().setContactMobile(fullNum);
        }

        if(getView()!=null) getView().setSaveEnabled(hasChanges());
    }

    /**
     * The three values go into professionalId, description and contactFax, which
     * UserDiffComparator compares.
     */
    void setAddress(String address, String postCode, String city){
        getEditedUser().setProfessionalId(address);
        getEditedUser().setDescription(postCode);
        getEditedUser().setContactFax(city);

        if(getView()!=null) getView().setSaveEnabled(hasChanges());
    }

    void setName(String firstName, String lastName){
        getEditedUser().setFirstName(firstName);
        getEditedUser().setLastName(lastName);

        if(getView()!=null) getView().setSaveEnabled(hasChanges());
    }

    @Override
    protected void onDetach() {

    }

    /**
     * Makes null and "" compare equal, so a field that goes from null to empty is not a change.
     */
    private static String emptyToNull(String value) {
        if(value == null || value.equals("")) return null;
        return value;
    }

    /**
     * Returns 1 at the first difference and 0 when none is found, so it only signals a change and
     * does not define an ordering.
     */
    class UserDiffComparator implements Comparator<User> {

        @Override
        public int compare(User first, User second) {

            // Any differing field counts as a change
            if(!TextUtils.equals(emptyToNull(first.getDescription()), emptyToNull(second.getDescription())))
                return 1;
            if(!TextUtils.equals(emptyToNull(first.getProfessionalId()), emptyToNull(second.getProfessionalId())))
                return 1;
            if(!TextUtils.equals(emptyToNull(first.getContactPhone()), emptyToNull(second.getContactPhone())))
                return 1;
            if(!TextUtils.equals(emptyToNull(first.getContactMobile()), emptyToNull(second.getContactMobile())))
                return 1;
            if(!TextUtils.equals(emptyToNull(first.getKind()), emptyToNull(second.getKind())))
                return 1;
            if(!TextUtils.equals(emptyToNull(first.getSeniority()), emptyToNull(second.getSeniority())))
                return 1;
            if(!TextUtils.equals(emptyToNull(first.getJobTitle()), emptyToNull(second.getJobTitle())))
                return 1;
            if(!TextUtils.equals(emptyToNull(first.getWebsite()), emptyToNull(second.getWebsite())))
                return 1;
            if(!TextUtils.equals(emptyToNull(first.getContactFax()), emptyToNull(second.getContactFax())))
                return 1;
            if(!TextUtils.equals(emptyToNull(first.getFirstName()), emptyToNull(second.getFirstName())))
                return 1;
            if(!TextUtils.equals(emptyToNull(first.getLastName()), emptyToNull(second.getLastName())))
                return 1;
            // The institution and specialty checks read the model's users instead of first and
            // second, so they agree with the arguments only when those are the model's pair, as in
            // hasChanges.
            if(!groupsMatch()) return 1;

            if(!listsMatch(model.getFirstUser().getSpecialtyNames(), model.getSecondUser().getSpecialtyNames()))
                return 1;

            return 0;
        }
    }
}
