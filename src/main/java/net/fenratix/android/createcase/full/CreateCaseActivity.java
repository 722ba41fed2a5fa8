/*
 * Edits a case in the full create-case flow: onCreate wraps the case from the launching intent in
 * a FullCreateCasePresenter, which is attached on resume and detached on pause. Results from the
 * media, consent, visibility and tag screens can replace the presenter's case, may start the next
 * screen, and then refresh the views. updateViewersUi shows either the visibility and
 * recommendation rows or a single group or institution note. After a save, onCaseSaved picks the
 * next screen from the launch source, the request code and the saved case. Views are found through
 * a per-activity id-to-view cache.
 */
package net.fenratix.android.createcase.full;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import net.fenratix.android.R;
import net.fenratix.android.RootNavigationActivity;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.ApiClient;
import net.fenratix.android.api.ApiSession;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.User;
import net.fenratix.android.api.responses.SeniorityGroup;
import net.fenratix.android.cases.CaseFactory;
import net.fenratix.android.cases.CaseUploadReceiver;
import net.fenratix.android.cases.models.BaseCase;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.models.CaseVisibility;
import net.fenratix.android.consent.ConsentActivity;
import net.fenratix.android.createcase.base.BaseCreateCaseActivity;
import net.fenratix.android.createcase.base.CreateCasePresenter;
import net.fenratix.android.media.MediaActivity;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.GroupsManager;
import net.fenratix.android.signup.SignupSpecialties;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.views.input.FenraTixEditText;
import net.fenratix.android.visibility.VisibilityActivity;

/**
 * The presenter is installed with setPresenter in onCreate and read back through getPresenter in
 * every callback below.
 */
public final class CreateCaseActivity extends BaseCreateCaseActivity implements CreateCaseView {

    /**
     * Shared by the settings row, the visibility labels and the recommendation label: each sets
     * fromSettings and then opens the visibility screen in non-edit mode with request code 5.
     */
    private final View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            CreateCaseActivity.this.fromSettings = true;
            CreateCaseActivity.this.startVisibilityActivity();
        }
    };
    /**
     * Read from the launch intent; when it is non-null, onCaseSaved sends the saved case to
     * RootNavigationActivity instead of returning a result.
     */
    private String createCaseSource;
    private boolean fromSettings;
    /**
     * Both values are taken from the launch intent and only passed on in the source branch of
     * onCaseSaved.
     */
    private GroupsManager.OrgType orgType;
    private String groupId;
    /**
     * Created on first lookup by findCachedView and keyed by view id.
     */
    private HashMap viewCache;

    /**
     * Holds the intent builders, reached through the static FACTORY instance.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Ignores the marker and calls the private constructor; FACTORY passes null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Stores the case under the same extra key that onCreate reads, so launching through this
         * builder is what satisfies onCreate's non-null check.
         */
        public final Intent newIntent(Case aCase, Activity activity) {
            Intrinsics.checkParameterIsNotNull(aCase, "aCase");
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intent intent = new Intent(activity, CreateCaseActivity.class);
            intent.putExtra("net.fenratix.android.cases.CASE", (Parcelable) aCase);
            return intent;
        }

        /**
         * Adds the section that onCreate jumps to on first creation: 2 or 3 opens the visibility
         * edit screen, 4 opens consent, and any other value does nothing.
         */
        public final Intent newIntentForSection(Case aCase, Activity activity, int section) {
            Intrinsics.checkParameterIsNotNull(aCase, "aCase");
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intent intent = newIntent(aCase, activity);
            intent.putExtra("net.fenratix.android.cases.JUMP_TO_SECTION", section);
            return intent;
        }
    }

    public static final Companion FACTORY = new Companion(null);

    @Override
    protected void onCreate(Bundle bundle) {
        // On a restore (bundle non-null) the intent case is not read and the presenter starts with
        // a new empty Case.
        Case currentCase = new Case();
        if (bundle == null) {
            Parcelable parcelableExtra = getIntent().getParcelableExtra("net.fenratix.android.cases.CASE");
            // Throws if the launching intent carried no case.
            Intrinsics.checkExpressionValueIsNotNull(parcelableExtra, "intent.getParcelableExtr\u2026ateCaseActivity.KEY_CASE)");
            currentCase = (Case) parcelableExtra;
        }
        setPresenter(new FullCreateCasePresenter(currentCase));
        super.onCreate(bundle);
        AnalyticsTracker.trackScreen(this, "Create case");
        // -1 when no section was given, which falls to the default branch below.
        int jumpSection = getIntent().getIntExtra("net.fenratix.android.cases.JUMP_TO_SECTION", -1);
        this.createCaseSource = getIntent().getStringExtra("net.fenratix.android.cases.CREATE_CASE_SOURCE");
        // Without a "requestCode" extra the jump section becomes the request code; for example,
        // newIntentForSection(c, a, 4) gives request code 4, which onCaseSaved treats like 0 and
        // 42.
        setRequestCode(getIntent().getIntExtra("requestCode", jumpSection));
        this.orgType = (GroupsManager.OrgType) getIntent().getSerializableExtra("org_type");
        this.groupId = getIntent().getStringExtra("group_id");
        // Only on first creation, so a recreated activity does not reopen the jump screen or
        // report the initial case again.
        if (bundle == null) {
            onCaseChanged(CaseFactory.fromBaseCase(currentCase));
            if (jumpSection != 0) {
                switch (jumpSection) {
                    case 2:
                    case 3:
                        startVisibilityEditActivity();
                        break;
                    case 4:
                        startConsentActivity();
                        break;
                    default:
                        break;
                }
            }
        }
        findCachedView(R.id.rlCreateCaseSettings).setOnClickListener(this.settingsClickListener);
    }

    @Override
    public void updateTagsView() {
        Case currentCase = getPresenter().getCase();
        // Serializes the shared specialty list and parses it back with Gson, so selectSpecialties
        // marks selections on new objects instead of on the list SignupSpecialties holds.
        List list = (List) ApiClient.getGson().fromJson(ApiClient.getGson().toJson(SignupSpecialties.getSpecialties()), new SpecialtySignupListToken().getType());
        TextView cpnCreateCaseTags = (TextView) findCachedView(R.id.cpnCreateCaseTags);
        if (cpnCreateCaseTags != null) {
            // The caption switches between the "tags" and "add tags" strings depending on whether
            // the case has any categories.
            cpnCreateCaseTags.setText(currentCase.getCategory().size() > 0 ? R.string.case_tags : R.string.case_add_tags);
        }
        // Gson returns null when the serialized list is the JSON literal null, and then no tags
        // are shown.
        if (currentCase.getCategory().size() > 0 && list != null) {
            SignupSpecialties.selectSpecialties(currentCase.getCategory(), list);
            showTags();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attached before onCaseChanged runs and detached in onPause, so the presenter is only
        // attached between these two calls.
        getPresenter().attach(this);
        // Passes the case with the presenter's saved state applied to onCaseChanged on every resume,
        // so the screen reflects that state each time it returns.
        onCaseChanged(getPresenter().getCase().applyState(getPresenter().getSavedState()));
        User currentUser = ApiSession.getCurrentUser();
        // Throws if there is no current user in the session.
        Intrinsics.checkExpressionValueIsNotNull(currentUser, "user");
        NetworkMember.VerificationStatus verificationStatus = currentUser.getVerificationStatus();
        Intrinsics.checkExpressionValueIsNotNull(verificationStatus, "user.verificationStatus");
        showVerificationStatus(verificationStatus);
        // Only unverified users trigger the presenter's unverified handling; the status view is
        // updated for every user.
        if (!currentUser.isVerified()) {
            getPresenter().onUserUnverified();
        }
        View divCreateCaseTags = findCachedView(R.id.divCreateCaseTags);
        Intrinsics.checkExpressionValueIsNotNull(divCreateCaseTags, "divCreateCaseTags");
        // The tag divider shows only when at least one tag is set.
        divCreateCaseTags.setVisibility(getPresenter().getCase().getCategory().size() > 0 ? View.VISIBLE : View.GONE);
        // Registered here and unregistered in onPause, so upload broadcasts reach this screen only
        // while it is in the foreground.
        CaseUploadReceiver.register(this);
        FenraTixEditText titleEditText = getTitleEditText();
        if (titleEditText != null) {
            titleEditText.requestFocus();
        }
    }

    @Override
    public void onUserUpdated(User user) {
        Intrinsics.checkParameterIsNotNull(user, "user");
        NetworkMember.VerificationStatus verificationStatus = user.getVerificationStatus();
        Intrinsics.checkExpressionValueIsNotNull(verificationStatus, "user.verificationStatus");
        showVerificationStatus(verificationStatus);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras; the values
        // onCreate already copied into fields are not read again.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any case returned by the finished screen replaces the presenter's case before the
        // request-code branches run, so each branch works on the returned case.
        if ((data != null ? (Case) data.getParcelableExtra("net.fenratix.android.cases.CASE") : null) != null) {
            CreateCasePresenter presenter = getPresenter();
            Parcelable parcelableExtra = data.getParcelableExtra("net.fenratix.android.cases.CASE");
            Intrinsics.checkExpressionValueIsNotNull(parcelableExtra, "data.getParcelableExtra(KEY_CASE)");
            presenter.setCase((Case) parcelableExtra);
        }
        Case currentCase = getPresenter().getCase();
        // Request codes: 1 media, 3 consent, 5 visibility, 6 visibility edit, 7 tags, 8 submit; 9
        // is left with no action.
        if (requestCode == 7) {
            // The tag picker returns its selection as a JSON list of specialties; only their ids
            // are handed to the presenter.
            if (resultCode == Activity.RESULT_OK) {
                String json = data != null ? data.getStringExtra("net.fenratix.android.KEY_JSON") : null;
                Type type = new SpecialtyTagListToken().getType();
                List tags = (List) ApiClient.getGson().fromJson(json, type);
                CreateCasePresenter presenter = getPresenter();
                List<String> tagIds = Specialty.collectIds(tags);
                Intrinsics.checkExpressionValueIsNotNull(tagIds, "Specialty.flattenIntoIdList(tags)");
                presenter.setTagIds(tagIds);
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // After consent is accepted, the media picker (request code 1) opens only when the
            // case has no files and is not uploading.
            if (currentCase.getFiles().size() <= 0 && !currentCase.isUploading()) {
                startActivityForResult(MediaActivity.createIntent(this, currentCase), 1);
            }
        } else if (requestCode != 9) {
            if (requestCode == 8) {
                // Submission is skipped while an upload of this case is still running.
                if (resultCode == Activity.RESULT_OK && !currentCase.isUploading()) {
                    submitCase(currentCase);
                }
            } else if (requestCode == 6) {
                // The edit screen's result is passed straight to this activity's caller, so a
                // launch that jumps to section 2 or 3 ends here.
                setResult(resultCode, data);
                finish();
            } else if (requestCode == 3 || (requestCode == 1 && resultCode == Activity.RESULT_CANCELED)) {
                if (resultCode != Activity.RESULT_CANCELED || requestCode == 3) {
                    finish();
                } else {
                    startConsentActivity();
                }
            }
        }
        // Runs for every request code, including 5 and 9, which have no branch of their own.
        onCaseRefresh();
    }

    @Override
    public void onCaseRefresh() {
        super.onCaseRefresh();
        // The base refresh runs first; then the viewer rows are rebuilt from the presenter's
        // current case.
        updateViewersUi(getPresenter().getCase());
    }

    private final void startConsentActivity() {
        Intent intent = new Intent(this, ConsentActivity.class);
        // The presenter's current case is sent along, and any case the consent screen returns
        // replaces it in onActivityResult.
        intent.putExtra("net.fenratix.android.cases.CASE", (Parcelable) getPresenter().getCase());
        // Brings an existing consent screen forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPresenter().detach();
        CaseUploadReceiver.unregister(this);
    }

    private final void startVisibilityActivity() {
        // Non-edit mode with code 5: its result only replaces the case and refreshes the views,
        // while edit mode (code 6) forwards the result and closes this screen.
        startActivityForResult(VisibilityActivity.createIntent(this, getPresenter().getCase(), false), 5);
    }

    private final void startVisibilityEditActivity() {
        startActivityForResult(VisibilityActivity.createIntent(this, getPresenter().getCase(), true), 6);
    }

    private final void updateVisibilityViews() {
        // Click listeners are set again on each refresh; setting one replaces the previous
        // listener.
        TextView textView = (TextView) findCachedView(R.id.cpnCreateCaseVisibility);
        if (textView != null) {
            textView.setOnClickListener(this.settingsClickListener);
        }
        TextView textView2 = (TextView) findCachedView(R.id.lblCreateCaseVisibilityCurrent);
        if (textView2 != null) {
            CaseVisibility visibility2 = CaseVisibility.fromShortName(getPresenter().getCase().getVisibility());
            // Throws if the case's visibility short name does not map to a CaseVisibility.
            Intrinsics.checkExpressionValueIsNotNull(visibility2, "CaseVisibility.fromStrin\u2026UpdatedCase().visibility)");
            textView2.setText(visibility2.getLabel());
        }
        TextView textView3 = (TextView) findCachedView(R.id.lblCreateCaseVisibilityCurrent);
        if (textView3 != null) {
            textView3.setOnClickListener(this.settingsClickListener);
        }
    }

    private final void updateRecommendedText() {
        int groupCount = SignupSpecialties.getSeniorityGroupCount();
        List<String> recommendedFor = getPresenter().getCase().getRecommendedFor();
        String recommendedText;
        // "Everyone" is shown when nothing is selected or when the selection has at least as many
        // entries as there are seniority groups. With 4 groups, 3 selected ids are listed by name,
        // while 4 selected ids give "Everyone".
        if (recommendedFor.size() < 1 || groupCount - 1 < recommendedFor.size()) {
            recommendedText = "Everyone";
        } else {
            recommendedText = "";
            for (String groupId : recommendedFor) {
                SeniorityGroup seniorityGroup = SignupSpecialties.findSeniorityGroup(groupId);
                // Ids with no matching seniority group are shown as the raw id.
                recommendedText = recommendedText + (seniorityGroup == null ? groupId : seniorityGroup.getLabel());
                // A separator is added after every entry whose first index is not the last
                // position, so ["a", "b"] becomes "A, B" when both ids are known groups.
                if (recommendedFor.indexOf(groupId) < recommendedFor.size() - 1) {
                    recommendedText = recommendedText + ", ";
                }
            }
        }
        String prefix = getString(R.string.case_recommended_for);
        // The two spans cover only the prefix, so the recommendation text after the space keeps
        // the view's default style.
        SpannableString spannableString = new SpannableString(prefix + " " + recommendedText);
        TypefaceSpan typefaceSpan = new TypefaceSpan("sans-serif");
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.fenratix_color_primary_light)), 0, prefix.length(), 0);
        spannableString.setSpan(typefaceSpan, 0, prefix.length(), 0);
        TextView textView = (TextView) findCachedView(R.id.lblCreateCaseRecommended);
        if (textView != null) {
            textView.setText(spannableString);
        }
        TextView textView2 = (TextView) findCachedView(R.id.lblCreateCaseRecommended);
        if (textView2 != null) {
            textView2.setOnClickListener(this.settingsClickListener);
        }
    }

    @Override
    public void initCaseFields() {
        super.initCaseFields();
        Case currentCase = getPresenter().getCase();
        // Empty title or description values leave the field's current text unchanged.
        if (!TextUtils.isEmpty(currentCase.getTitle())) {
            FenraTixEditText titleEditText = getTitleEditText();
            if (titleEditText != null) {
                titleEditText.setText(currentCase.getTitle());
            }
        }
        if (!TextUtils.isEmpty(currentCase.getDescription())) {
            FenraTixEditText descriptionEditText = getDescriptionEditText();
            if (descriptionEditText != null) {
                descriptionEditText.setText(currentCase.getDescription());
            }
        }
        FenraTixEditText titleEditText2 = getTitleEditText();
        if (titleEditText2 != null) {
            // A new watcher is added on each call; earlier watchers remain attached.
            titleEditText2.addTextChangedListener(new BaseCreateCaseActivity.TitleTextWatcher(getTitleEditText()));
        }
        FenraTixEditText titleEditText3 = getTitleEditText();
        if (titleEditText3 != null) {
            // Caps the title at 200 characters; setFilters replaces any filters already set on the
            // field.
            titleEditText3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        }
    }

    // An invite-only case shared with a single group or institution shows a group note
    // instead of the visibility and recommendation settings.
    @Override
    public void updateViewersUi(Case currentCase) {
        Intrinsics.checkParameterIsNotNull(currentCase, "currentCase");
        List<NetworkMember> viewers = currentCase.getViewers();
        // No viewers, or more than one viewer, shows the standard visibility and recommendation
        // rows.
        if (viewers == null || viewers.size() != 1) {
            TextView cpnCreateCaseVisibility = (TextView) findCachedView(R.id.cpnCreateCaseVisibility);
            Intrinsics.checkExpressionValueIsNotNull(cpnCreateCaseVisibility, "cpnCreateCaseVisibility");
            cpnCreateCaseVisibility.setVisibility(View.VISIBLE);
            TextView lblCreateCaseVisibilityCurrent = (TextView) findCachedView(R.id.lblCreateCaseVisibilityCurrent);
            if (lblCreateCaseVisibilityCurrent != null) {
                lblCreateCaseVisibilityCurrent.setVisibility(View.VISIBLE);
            }
            TextView lblCreateCaseRecommended = (TextView) findCachedView(R.id.lblCreateCaseRecommended);
            Intrinsics.checkExpressionValueIsNotNull(lblCreateCaseRecommended, "lblCreateCaseRecommended");
            lblCreateCaseRecommended.setVisibility(View.VISIBLE);
            TextView cpnCreateCaseGroupCase = (TextView) findCachedView(R.id.cpnCreateCaseGroupCase);
            Intrinsics.checkExpressionValueIsNotNull(cpnCreateCaseGroupCase, "cpnCreateCaseGroupCase");
            cpnCreateCaseGroupCase.setVisibility(View.GONE);
            updateVisibilityViews();
            updateRecommendedText();
            return;
        }
        NetworkMember firstViewer = viewers.get(0);
        Intrinsics.checkExpressionValueIsNotNull(firstViewer, "viewers[0]");
        // A single viewer that is neither a group nor an institution also gets the standard rows.
        if (!(firstViewer.getType() == Typeable.TargetType.GROUP)) {
            NetworkMember firstViewer2 = viewers.get(0);
            Intrinsics.checkExpressionValueIsNotNull(firstViewer2, "viewers[0]");
            if (firstViewer2.getType() != Typeable.TargetType.INSTITUTION) {
                TextView cpnCreateCaseVisibility2 = (TextView) findCachedView(R.id.cpnCreateCaseVisibility);
                Intrinsics.checkExpressionValueIsNotNull(cpnCreateCaseVisibility2, "cpnCreateCaseVisibility");
                cpnCreateCaseVisibility2.setVisibility(View.VISIBLE);
                TextView lblCreateCaseVisibilityCurrent2 = (TextView) findCachedView(R.id.lblCreateCaseVisibilityCurrent);
                if (lblCreateCaseVisibilityCurrent2 != null) {
                    lblCreateCaseVisibilityCurrent2.setVisibility(View.VISIBLE);
                }
                TextView lblCreateCaseRecommended2 = (TextView) findCachedView(R.id.lblCreateCaseRecommended);
                Intrinsics.checkExpressionValueIsNotNull(lblCreateCaseRecommended2, "lblCreateCaseRecommended");
                lblCreateCaseRecommended2.setVisibility(View.VISIBLE);
                TextView cpnCreateCaseGroupCase2 = (TextView) findCachedView(R.id.cpnCreateCaseGroupCase);
                Intrinsics.checkExpressionValueIsNotNull(cpnCreateCaseGroupCase2, "cpnCreateCaseGroupCase");
                cpnCreateCaseGroupCase2.setVisibility(View.GONE);
                updateVisibilityViews();
                updateRecommendedText();
                return;
            }
        }
        // A single group or institution viewer still gets the standard rows unless the visibility
        // is INVITE's short name.
        if (!Intrinsics.areEqual(currentCase.getVisibility(), CaseVisibility.INVITE.getShortName())) {
            TextView cpnCreateCaseVisibility3 = (TextView) findCachedView(R.id.cpnCreateCaseVisibility);
            Intrinsics.checkExpressionValueIsNotNull(cpnCreateCaseVisibility3, "cpnCreateCaseVisibility");
            cpnCreateCaseVisibility3.setVisibility(View.VISIBLE);
            TextView lblCreateCaseVisibilityCurrent3 = (TextView) findCachedView(R.id.lblCreateCaseVisibilityCurrent);
            if (lblCreateCaseVisibilityCurrent3 != null) {
                lblCreateCaseVisibilityCurrent3.setVisibility(View.VISIBLE);
            }
            TextView lblCreateCaseRecommended3 = (TextView) findCachedView(R.id.lblCreateCaseRecommended);
            Intrinsics.checkExpressionValueIsNotNull(lblCreateCaseRecommended3, "lblCreateCaseRecommended");
            lblCreateCaseRecommended3.setVisibility(View.VISIBLE);
            TextView cpnCreateCaseGroupCase3 = (TextView) findCachedView(R.id.cpnCreateCaseGroupCase);
            Intrinsics.checkExpressionValueIsNotNull(cpnCreateCaseGroupCase3, "cpnCreateCaseGroupCase");
            cpnCreateCaseGroupCase3.setVisibility(View.GONE);
            updateVisibilityViews();
            updateRecommendedText();
            return;
        }
        // Reached only for invite visibility with exactly one group or institution viewer: the
        // three setting rows are hidden and the note is shown.
        TextView cpnCreateCaseVisibility4 = (TextView) findCachedView(R.id.cpnCreateCaseVisibility);
        Intrinsics.checkExpressionValueIsNotNull(cpnCreateCaseVisibility4, "cpnCreateCaseVisibility");
        cpnCreateCaseVisibility4.setVisibility(View.GONE);
        TextView lblCreateCaseVisibilityCurrent4 = (TextView) findCachedView(R.id.lblCreateCaseVisibilityCurrent);
        Intrinsics.checkExpressionValueIsNotNull(lblCreateCaseVisibilityCurrent4, "lblCreateCaseVisibilityCurrent");
        lblCreateCaseVisibilityCurrent4.setVisibility(View.GONE);
        TextView lblCreateCaseRecommended4 = (TextView) findCachedView(R.id.lblCreateCaseRecommended);
        Intrinsics.checkExpressionValueIsNotNull(lblCreateCaseRecommended4, "lblCreateCaseRecommended");
        lblCreateCaseRecommended4.setVisibility(View.GONE);
        TextView cpnCreateCaseGroupCase4 = (TextView) findCachedView(R.id.cpnCreateCaseGroupCase);
        Intrinsics.checkExpressionValueIsNotNull(cpnCreateCaseGroupCase4, "cpnCreateCaseGroupCase");
        cpnCreateCaseGroupCase4.setVisibility(View.VISIBLE);
        NetworkMember firstViewer3 = viewers.get(0);
        Intrinsics.checkExpressionValueIsNotNull(firstViewer3, "viewers[0]");
        // The note's format string depends on the viewer type; in both cases the viewer's name
        // fills its one argument.
        if (firstViewer3.getType() == Typeable.TargetType.GROUP) {
            TextView cpnCreateCaseGroupCase5 = (TextView) findCachedView(R.id.cpnCreateCaseGroupCase);
            Intrinsics.checkExpressionValueIsNotNull(cpnCreateCaseGroupCase5, "cpnCreateCaseGroupCase");
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            String groupNoteFormat = getString(R.string.case_settings_this_case_will_only_appear_to_members_of_the_group);
            Intrinsics.checkExpressionValueIsNotNull(groupNoteFormat, "getString(R.string.case_\u2026_to_members_of_the_group)");
            Object[] groupNoteArgs = new Object[1];
            NetworkMember groupViewer = viewers.get(0);
            Intrinsics.checkExpressionValueIsNotNull(groupViewer, "viewers[0]");
            groupNoteArgs[0] = groupViewer.getName();
            String groupNote = String.format(groupNoteFormat, Arrays.copyOf(groupNoteArgs, groupNoteArgs.length));
            Intrinsics.checkExpressionValueIsNotNull(groupNote, "java.lang.String.format(format, *args)");
            cpnCreateCaseGroupCase5.setText(groupNote);
            return;
        }
        TextView cpnCreateCaseGroupCase6 = (TextView) findCachedView(R.id.cpnCreateCaseGroupCase);
        Intrinsics.checkExpressionValueIsNotNull(cpnCreateCaseGroupCase6, "cpnCreateCaseGroupCase");
        StringCompanionObject stringCompanion2 = StringCompanionObject.INSTANCE;
        String institutionNoteFormat = getString(R.string.case_settings_this_case_will_only_appear_to_members_of_the_institution);
        Intrinsics.checkExpressionValueIsNotNull(institutionNoteFormat, "getString(R.string.case_\u2026mbers_of_the_institution)");
        Object[] institutionNoteArgs = new Object[1];
        NetworkMember institutionViewer = viewers.get(0);
        Intrinsics.checkExpressionValueIsNotNull(institutionViewer, "viewers[0]");
        institutionNoteArgs[0] = institutionViewer.getName();
        String institutionNote = String.format(institutionNoteFormat, Arrays.copyOf(institutionNoteArgs, institutionNoteArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(institutionNote, "java.lang.String.format(format, *args)");
        cpnCreateCaseGroupCase6.setText(institutionNote);
    }

    @Override
    public void onCaseSaved(Case aCase, boolean goToProfileTab) {
        // The creating-case flag is cleared on every path, including the removal path where aCase
        // is null.
        net.fenratix.android.AppState.setCreatingCase(false);
        // When a source was given, the saved case is opened in the root activity with its
        // serialized JSON and the group context.
        if (this.createCaseSource != null) {
            Intent intent = new Intent(this, RootNavigationActivity.class);
            // The case goes over as a JSON string from the case Gson, not as a Parcelable.
            intent.putExtra("key_view_case", ApiClient.getCaseGson().toJson(aCase, Case.class));
            intent.putExtra("key_view_case_is_ours", true);
            intent.putExtra("net.fenratix.android.cases.CREATE_CASE_SOURCE", this.createCaseSource);
            intent.putExtra("group_id", this.groupId);
            intent.putExtra("org_type", this.orgType);
            // With this flag, the started root activity is not kept in the back stack once the
            // user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
            return;
        }
        // For request codes 42, 0 and 4 the caller gets result code 2 with the case as JSON under
        // the case key, and the screen closes through back handling.
        if (getRequestCode() == 42 || getRequestCode() == 0 || getRequestCode() == 4) {
            Intent intent2 = new Intent();
            intent2.putExtra("net.fenratix.android.cases.CASE", ApiClient.getCaseGson().toJson(aCase, Case.class));
            setResult(2, intent2);
            onBackPressed();
            return;
        }
        // A published case opens directly. Otherwise, goToProfileTab chooses between going back
        // and opening the profile's cases tab. For example, onCaseRemoved calls this with (null,
        // true), so with no source and a request code other than 42, 0 or 4 it opens the profile
        // tab.
        if (aCase != null && aCase.isPublished()) {
            openCase(aCase);
            finish();
        } else if (!goToProfileTab) {
            onBackPressed();
        } else {
            Intent intent3 = new Intent(this, RootNavigationActivity.class);
            intent3.putExtra(net.fenratix.android.notifications.NotificationExtras.KEY_DESTINATION, "profile - cases");
            // Clears the stack above an existing root activity.
            intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent3);
            finish();
        }
    }

    @Override
    public void onCaseChanged(Case aCase) {
        // Only checks the argument; this screen updates no views when the case changes.
        Intrinsics.checkParameterIsNotNull(aCase, "aCase");
    }

    @Override
    public void onCaseUploading(Case uploadingCase) {
        // Only checks the argument; no upload progress is shown here.
        Intrinsics.checkParameterIsNotNull(uploadingCase, "uploadingCase");
    }

    @Override
    public void onCaseUploaded(Case uploadedCase, String originalCaseId) {
        Intrinsics.checkParameterIsNotNull(uploadedCase, "uploadedCase");
        Intrinsics.checkParameterIsNotNull(originalCaseId, "originalCaseId");
        Case currentCase = getPresenter().getCase();
        // Matches when the current case already has the uploaded id or still has the id it had
        // before upload. The current case then takes the uploaded id in place, so later saves
        // refer to the uploaded case.
        if (Intrinsics.areEqual(currentCase.getId(), uploadedCase.getId()) || Intrinsics.areEqual(currentCase.getId(), originalCaseId)) {
            currentCase.setId(uploadedCase.getId());
        }
    }

    @Override
    public void onCaseRemoved(Case removedCase, String originalCaseId) {
        Intrinsics.checkParameterIsNotNull(removedCase, "removedCase");
        Intrinsics.checkParameterIsNotNull(originalCaseId, "originalCaseId");
        Case currentCase = getPresenter().getCase();
        // Uses the same id matching as onCaseUploaded. Confirming the dialog calls
        // onCaseSaved(null, true), which leaves the screen.
        if (Intrinsics.areEqual(currentCase.getId(), removedCase.getId()) || Intrinsics.areEqual(currentCase.getId(), originalCaseId)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.case_Case_removed);
            builder.setMessage(R.string.case_Case_has_been_removed);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    CreateCaseActivity.this.onCaseSaved(null, true);
                }
            });
            builder.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        getMenuInflater().inflate(R.menu.menu_create_case, menu);
        // Delete is hidden for new cases, and "view images" is hidden while the case has no files.
        if (isNewCase()) {
            MenuItem deleteItem = menu.findItem(R.id.action_delete);
            Intrinsics.checkExpressionValueIsNotNull(deleteItem, "menu.findItem(R.id.action_delete)");
            deleteItem.setVisible(false);
        }
        if (getPresenter().getCase().getFiles().isEmpty()) {
            MenuItem viewImagesItem = menu.findItem(R.id.action_view_images);
            Intrinsics.checkExpressionValueIsNotNull(viewImagesItem, "menu.findItem(R.id.action_view_images)");
            viewImagesItem.setVisible(false);
        }
        return true;
    }

    @Override
    public View findCachedView(int id) {
        // The map is created on the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        // findViewById runs only when the cache has no non-null view for the id. A null result is
        // stored, but a stored null reads the same as a missing entry, so the lookup is repeated
        // next time.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
