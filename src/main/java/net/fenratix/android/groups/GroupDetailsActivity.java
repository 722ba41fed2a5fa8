/*
 * Hosts the group details screen, started in one of two ways. An intent may carry a whole
 * GroupEntry serialized to JSON, which is shown at once through GroupFragmentFactory. Otherwise it
 * carries a group id, name and view type; the screen then shows a loading fragment and a progress
 * dialog and fetches the entry through GroupsManager before showing it. setResultEntry hands the
 * entry back to the caller in the same JSON form, with a joined flag that getEntryFromIntent's
 * callers can read.
 */
package net.fenratix.android.groups;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import net.fenratix.android.base.FragmentHostActivity;
import net.fenratix.android.api.ApiCallback;
import net.fenratix.android.api.ApiCaller;
import net.fenratix.android.api.responses.Resource;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.utils.App;

import retrofit.RetrofitError;

public class GroupDetailsActivity extends FragmentHostActivity {

    /**
     * The extra keys are prefixed with the app package name and computed when the class loads, so
     * App.getInstance() must already be available by then.
     */
    private static final String packageName = App.getInstance().getPackageName();
    private static final String entryExtraKey = packageName + ".key_group_entry";
    private static final String joinExtraKey = packageName + ".key_group_join";
    private static final String groupIdExtraKey = packageName + ".groupId";
    private static final String groupNameExtraKey = packageName + ".groupName";
    public static final String viewTypeKey = packageName + ".viewTypeKey";

    /**
     * Goes through the GroupEntry(Group) constructor, which marks the entry as not fully loaded.
     */
    public static Intent createIntent(NetworkMember groupMember) {
        GroupEntry groupEntry = new GroupEntry(new Group(groupMember));
        return createIntentForEntry(groupEntry);
    }

    public static Intent createIntentForGroup(Group group) {
        GroupEntry groupEntry = new GroupEntry(group);
        return createIntentForEntry(groupEntry);
    }

    public static Intent createIntentForEntry(GroupEntry groupEntry) {
        Intent intent = new Intent(App.getInstance(), GroupDetailsActivity.class);
        putEntryExtra(groupEntry, intent);
        return intent;
    }

    /**
     * Intents built here carry no entry extra, so onCreate takes the loadGroup path, which reads
     * the view type back as a String.
     */
    public static Intent createIntentForIds(String groupId, String groupName, String viewType) {
        Intent intent = new Intent(App.getInstance(), GroupDetailsActivity.class);
        intent.putExtra(groupIdExtraKey, groupId);
        intent.putExtra(groupNameExtraKey, groupName);
        intent.putExtra(viewTypeKey, viewType);
        return intent;
    }

    @Nullable
    public static GroupEntry getEntryFromIntent(Intent intent) {
        GroupEntry entry = null;
        if (intent != null) {
            String entryExtra = intent.getStringExtra(entryExtraKey);
            if (!TextUtils.isEmpty(entryExtra)) {
                try {
                    entry = ApiCaller.createGson().fromJson(entryExtra, GroupEntry.class);
                } catch (JsonSyntaxException e) {
                    // Malformed JSON: no entry
                }
            }
        }
        return entry;
    }

    public void setResultEntry(GroupEntry entry, boolean joined) {
        Intent data = new Intent();
        putEntryExtra(entry, data);
        data.putExtra(joinExtraKey, joined);
        // The result code is the literal 1 (the value of RESULT_FIRST_USER), so callers must
        // compare against 1 and not RESULT_OK.
        setResult(1, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation; when the activity is recreated, the fragment already shown
        // is kept.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra(entryExtraKey)) {
                String entryString = getIntent().getStringExtra(entryExtraKey);
                // Read as an int with default 0; none of the factory methods here put an int under
                // this key, so their intents yield 0.
                int viewTypeKey = getIntent().getIntExtra(GroupDetailsActivity.viewTypeKey, 0);
                GroupEntry entry = ApiCaller.createGson().fromJson(entryString, GroupEntry.class);
                // The parsed entry counts as fully loaded exactly when it carries a promo link.
                entry.setFullyLoaded(entry.getPromoLink() != null);
                Fragment fragment = GroupFragmentFactory.createFragment(entry, viewTypeKey);
                showFragment(fragment);
            } else {
                loadGroup();
            }
        }
    }

    private void loadGroup() {
        String groupId = getIntent().getStringExtra(groupIdExtraKey);
        String viewTypeKey = getIntent().getStringExtra(GroupDetailsActivity.viewTypeKey);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setIndeterminate(true);
        // getString falls back when the name is absent or null; for example, view type "group"
        // with no name shows "Loading the group".
        String name = getIntent().getExtras().getString(groupNameExtraKey, "the " + viewTypeKey);
        progressDialog.setMessage("Loading " + name);
        progressDialog.show();
        // A placeholder that stays visible until the request answers.
        showFragment(new LoadingFragment());
        GroupsManager.loadGroupEntry(viewTypeKey, groupId, new ApiCallback<Resource<GroupEntry>>() {
            @Override
            public void onSuccess(Resource<GroupEntry> resource) {
                try {
                    // The view type passed here is always 0, whatever extras the intent holds.
                    Fragment fragment = GroupFragmentFactory.createFragment(resource.getData(), 0);
                    showFragment(fragment);
                    progressDialog.dismiss();
                } catch (Exception exception) {
                    // Ignored
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(@Nullable RetrofitError error, String errorMessage) {
                progressDialog.dismiss();
                showError(errorMessage);
            }
        });
    }

    /**
     * Uses the same Gson setup as getEntryFromIntent and onCreate, so the entry round-trips
     * through the intent unchanged.
     */
    private static void putEntryExtra(GroupEntry groupEntry, Intent intent) {
        String entryString = ApiCaller.createGson().toJson(groupEntry);
        intent.putExtra(entryExtraKey, entryString);
    }
}
