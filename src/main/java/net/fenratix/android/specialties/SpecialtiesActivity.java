/*
 * Runs a fragment-based specialty picker whose starting state comes entirely from the intent:
 * previously chosen specialties as JSON, must-select flags, an analytics context, an optional
 * skip-to id and an optional next activity class. onCreate flattens the JSON tree into the
 * `selected` map keyed by id and picks a root fragment from the context and skip-to id. In the
 * feed filter context it also runs a one-time location permission and settings check, which ends
 * in flushing analytics user properties with coordinates. Fragments drive the rest through
 * selectSpecialty, openNextActivity and submitSelection, which serialize the map back to JSON and
 * either start the next activity or return the JSON as this activity's result.
 */
package net.fenratix.android.specialties;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.LocationUtils;
import net.fenratix.android.utils.PermissionDialogs;

import app.datastore.PermissionsDataStore;

public class SpecialtiesActivity extends FenraTixBaseActivity
{

    /**
     * Travels as a serializable intent extra and decides the root fragment, the toolbar icon and
     * title, whether specialty analytics are tracked, and whether the location check runs; EMPTY
     * is the fallback getAnalyticsContext returns when the extra is absent.
     */
    public enum AnalyticsContext
    {
        PROFILE_SETUP, PROFILE_UPDATE, EDIT_CASE, FEED_FILTER, EMPTY
    };

    /**
     * Flat map from id to specialty, built from the intent in loadSpecialtiesFromIntent and grown
     * by selectSpecialty; it stays null until onCreate has run, and for entries built from the
     * intent the children list is cleared.
     */
    private Map<String, Specialty> selected;

    /**
     * Depth-first: the node is indexed before its children and its children are cleared only after
     * recursing into them, so clearing first would lose the subtree. For example, A with child
     * A.1, which has child A.1.x, yields three entries, each with null children; a repeated id
     * overwrites the earlier entry.
     */
    private void indexTree(Specialty specialty, Map<String, Specialty> index)
    {
        index.put(specialty.getId(), specialty);
        for (Specialty child: specialty.getChildren())
            indexTree(child, index);
        specialty.setChildren(null);
    }

    /**
     * Asks the settings client whether high-accuracy updates (10 s interval, 5 s fastest) are
     * possible; on success it sends location analytics, on a resolvable failure it shows the
     * system dialog once, and any other failure does nothing.
     */
    private void checkLocationSettings()
    {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(locationSettingsResponse -> sendAnalyticsWithLocation());
        task.addOnFailureListener(e -> {
            if (e instanceof ResolvableApiException) {
                try {
                    if(!App.isHighAccuracyDialogShown()) {
                        // The flag is set before the resolution starts, so the dialog is not
                        // offered again even if starting it throws.
                        App.setHighAccuracyDialogShown(true);
                        ((ResolvableApiException) e).startResolutionForResult(SpecialtiesActivity.this, 1);
                    }
                } catch (IntentSender.SendIntentException ignored) {
                }
            }
        });
    }

    /**
     * Only the JSON and the analytics context are set here; the other keys this activity reads
     * (must-select flags, next class, filter fields, title override) have to be added by the
     * caller.
     */
    public static Intent createIntent(Context context, String selectedJson, AnalyticsContext selectionContext)
    {
        Intent intent = new Intent(context, SpecialtiesActivity.class);
        intent.putExtra("net.fenratix.android.KEY_JSON", selectedJson);
        intent.putExtra("net.fenratix.android.KEY_ANALYTICS_CONTEXT", selectionContext);
        return intent;
    }

    /**
     * The skip-to id makes showInitialFragment open that specialty's sub-specialty page instead of
     * the top level.
     */
    public static Intent createIntentSkipTo(Context context, String selectedJson, AnalyticsContext selectionContext, String skipTo)
    {
        Intent intent = createIntent(context, selectedJson, selectionContext);
        intent.putExtra("net.fenratix.android.KEY_SKIP_TO", skipTo);
        return intent;
    }

    /**
     * FEED_FILTER and EDIT_CASE get a back-arrow icon and their own toolbar title; every other
     * context gets no icon and a null title.
     */
    private SpecialtySearchFragment createSpecialtyFragment()
    {
        String drawableName;
        String actionBarTitle = null;
        // Compares against the raw extra, so a missing extra simply falls to the else branch
        // without needing the EMPTY fallback.
        if (AnalyticsContext.FEED_FILTER.equals(getIntent().getExtras().get("net.fenratix.android.KEY_ANALYTICS_CONTEXT")))
        {
            drawableName = "{md-arrow-back}";
            actionBarTitle = getString(R.string.specialties_filters);
        }
        else if (AnalyticsContext.EDIT_CASE.equals(getIntent().getExtras().get("net.fenratix.android.KEY_ANALYTICS_CONTEXT")))
        {
            drawableName = "{md-arrow-back}";
            actionBarTitle = getString(R.string.specialties_edit_tags);
        }
        else
        {
            drawableName = null;
        }

        return SpecialtySearchFragment.newInstanceWithTitles(
                getIntent().getBooleanExtra("net.fenratix.android.KEY_MUST_SELECT_MAIN_SPECIALTY", false),
                getIntent().getBooleanExtra("net.fenratix.android.KEY_MUST_SELECT_ONE_SPECIALTY", false),
                false,
                true,
                drawableName,
                actionBarTitle
        );
    }

    /**
     * The Wi-Fi SSID is read once before the location request, and both callbacks flush user
     * properties with it, with latitude and longitude as strings when a location arrives and null
     * otherwise.
     */
    private void sendAnalyticsWithLocation() {
     
            String wifiSsid = LocationUtils.getWifiSsid();

            LocationUtils.requestLastLocation(SpecialtiesActivity.this, new LocationUtils.LocationCallback()
            {

                @Override
                public void onLocationReceived(Location location)
                {
                    AnalyticsTracker.flushUserProperties(
                            location != null ? Double.toString(location.getLatitude()) : null,
                            location != null ? Double.toString(location.getLongitude()) : null,
                            wifiSsid);
                }

                @Override
                public void onLocationFailed()
                {
                    // send user properties without location
                    AnalyticsTracker.flushUserProperties(
                            null,
                            null,
                            wifiSsid);
                }
            });
    }

    /**
     * Always replaces the map, so on recreation picks made through selectSpecialty are dropped and
     * the map is rebuilt from the intent JSON alone; with no JSON extra the map stays empty.
     */
    private void loadSpecialtiesFromIntent()
    {
        selected = new HashMap<>();
        String json = getIntent().getStringExtra("net.fenratix.android.KEY_JSON");
        if (json != null)
        {
            TypeToken typeToken = new TypeToken<List<Specialty>>()
            {
            };
            List<Specialty> preselected = BaseRepository.getGson2().fromJson(json, typeToken.getType());
            for (Specialty specialty : preselected)
            {
                indexTree(specialty, selected);
            }
        }
    }

    /**
     * With an empty selection, the profile contexts open the skip-to sub-specialty page or the
     * primary-titled top level, and other contexts open the plain top level. With a selection, a
     * skip-to id opens its page with search disabled, PROFILE_SETUP reopens the primary-titled top
     * level, and anything else gets the search fragment.
     */
    private void showInitialFragment(String skipToId, boolean mustSelectOne, boolean mustSelectMain)
    {
        if (selected.size() == 0)
        {
            // If user has never selected a specialty we want to start from the top level
            FenraTixBaseFragment startFragment;
            if (getAnalyticsContext().equals(AnalyticsContext.PROFILE_SETUP) ||
                    getAnalyticsContext().equals(AnalyticsContext.PROFILE_UPDATE))
            {
                // Always true here, since this branch is only entered when the map is empty.
                boolean firstRun = selected.isEmpty();
                if (!TextUtils.isEmpty(skipToId))
                {
                    startFragment = SubSpecialtySelectFragment.newInstance(skipToId, getIntent().getStringExtra("net.fenratix.android.KEY_ACTION_BAR_TITLE_OVERRIDE"), false, mustSelectOne, mustSelectMain);
                }
                else
                {
                    startFragment = SpecialtySelectFragment.newInstanceWithPrimaryTitle(null, firstRun, mustSelectOne, mustSelectMain);
                }
            }
            else
            {
                startFragment = SpecialtySelectFragment.newInstance(null, mustSelectOne, mustSelectMain);
            }
            setRootFragment(startFragment);

        }
        else
        {
            // when specialty is selected anywhere on the flow
            // we will lead user to that specialty's page
            if (!TextUtils.isEmpty(skipToId))
            {
                SubSpecialtySelectFragment subSpecialtySelectFragment = SubSpecialtySelectFragment.newInstance(skipToId, getIntent().getStringExtra("net.fenratix.android.KEY_ACTION_BAR_TITLE_OVERRIDE"), false, mustSelectOne, mustSelectMain);
                subSpecialtySelectFragment.disableSearch();
                setRootFragment(subSpecialtySelectFragment);
            }
            else
            {
                if (getAnalyticsContext().equals(AnalyticsContext.PROFILE_SETUP))
                {
                    // Passes true where the empty branch passes firstRun and mustSelectOne,
                    // whatever the intent flag says.
                    setRootFragment(SpecialtySelectFragment.newInstanceWithPrimaryTitle(null, true, true, mustSelectMain));
                }
                else
                {
                    setRootFragment(createSpecialtyFragment());
                }
            }
        }
    }

    /**
     * Checks if the selection is valid or not
     * In case the user has already chosen some specialties, then its ok to submit his selection to API.
     * But if he just started the flow. Then we have to check whether its valid or not
     *
     * @return True if the selection array has at leas one specialty or if empty list is acceptable
     */
    public boolean isSelectionValid()
    {
        // Selection counts as valid when it isn't mandatory, or when the user is a medical student,
        // or when at least one specialty is selected.
        return !getIntent().getBooleanExtra("net.fenratix.android.KEY_MUST_SELECT_ONE_SPECIALTY", false) ||
                UserRepository.getCachedUser2(getApplicationContext()).isMedicalStudent() ||
                (selected != null && selected.size() > 0);
    }

    /**
     * Removes in place every item whose id appears in the filter-fields extra; with no extra the
     * list is left as is. Walking backward keeps the indices still to be visited stable after a
     * removal, and the break stops the removed index from being read again. For example, [A, B, C]
     * with filter [B] checks C, removes B and keeps A, giving [A, C].
     */
    void filterOutFields(List<Specialty> fields)
    {
        String[] filterFields = getIntent().getStringArrayExtra("net.fenratix.android.KEY_FILTER_FIELDS");

        if (filterFields != null)
        {
            for (int i = fields.size() - 1; i >= 0; i--)
            {
                for (String f : filterFields)
                {
                    if (f.equals(fields.get(i).getId()))
                    {
                        fields.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Every finish, including the one in submitSelection, plays the fade-in and slide-out-to-right
     * animation.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_to_right);
    }

    /**
     * Never returns null, so callers can call equals on the result directly.
     */
    public AnalyticsContext getAnalyticsContext()
    {
        AnalyticsContext extra = (AnalyticsContext) getIntent().getSerializableExtra("net.fenratix.android.KEY_ANALYTICS_CONTEXT");
        return extra == null ? AnalyticsContext.EMPTY : extra;
    }

    /**
     * Returns the live map, so callers that change it change this activity's selection.
     */
    public Map<String, Specialty> getSelected()
    {
        return selected;
    }

    /**
     * An id that is already present keeps its existing entry. The whole back stack is then popped
     * inclusively and the search fragment becomes the new root, so each pick returns the user to
     * the summary view.
     */
    public void selectSpecialty(Specialty specialty)
    {
        if (selected.get(specialty.getId()) == null)
        {
            selected.put(specialty.getId(), specialty);
        }
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setRootFragment(createSpecialtyFragment());
    }

    /**
     * Serializes the map values as they are, unlike submitSelection, which copies them first. It
     * neither checks isSelectionValid nor finishes this activity; with no next class it only
     * resets to the search fragment.
     */
    public void openNextActivity()
    {
        Class nextClass = (Class) getIntent().getSerializableExtra("net.fenratix.android.KEY_NEXT_CLASS");
        if (nextClass != null)
        {
            ArrayList<Specialty> completeList = new ArrayList<>(getSelected().values());

            if (getAnalyticsContext().equals(AnalyticsContext.PROFILE_SETUP) ||
                    getAnalyticsContext().equals(AnalyticsContext.PROFILE_UPDATE))
            {
                AnalyticsTracker.trackSpecialtiesSetup(Specialty.collectIds(completeList));
            }

            String json = BaseRepository.getGson2().toJson(completeList);
            Intent intent = new Intent(this, nextClass);
            intent.putExtra("net.fenratix.android.KEY_JSON", json);
            startActivity(intent);
        }
        else
        {
            // Avoids starting fragment transactions on an activity that is already finishing.
            if (!isFinishing())
            {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setRootFragment(createSpecialtyFragment());
            }
        }
    }

    /**
     * Copies each entry so the JSON holds only id, tier, label and an empty children list. A valid
     * selection goes to the next activity if one is given, without finishing this one, or else is
     * returned with RESULT_OK and the activity finishes. An invalid selection only shows a dialog.
     */
    public void submitSelection()
    {
        List<Specialty> copies = new ArrayList<>(getSelected().size());
        for (Specialty specialty : getSelected().values())
        {
            copies.add(Specialty.copyOf(specialty));
        }
        String json = BaseRepository.getGson2().toJson(copies);

        // Tracking runs before the validity check, so a submission that is then rejected is still
        // tracked.
        if (getAnalyticsContext().equals(AnalyticsContext.PROFILE_SETUP) ||
                getAnalyticsContext().equals(AnalyticsContext.PROFILE_UPDATE))
        {
            AnalyticsTracker.trackSpecialtiesSetup(Specialty.collectIds(copies));
        }


        if (isSelectionValid())
        {
            Class nextClass = (Class) getIntent().getSerializableExtra("net.fenratix.android.KEY_NEXT_CLASS");
            if (nextClass != null)
            {
                Intent intent = new Intent(this, nextClass);
                intent.putExtra("net.fenratix.android.KEY_JSON", json);
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent();
                intent.putExtra("net.fenratix.android.KEY_JSON", json);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
        else
        {
            // The OK listener is empty, so the dialog only dismisses and the selection stays as it
            // was.
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.specialties_choose_specialty)
                    .setMessage(R.string.specialties_you_must_select_at_least_one)
                    .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Reads the skip-to id and both must-select flags from the intent and hands them to
     * showInitialFragment.
     */
    public void showInitialContent()
    {
        String skipTo = getIntent().getStringExtra("net.fenratix.android.KEY_SKIP_TO");

        boolean mustSelectOne = getIntent().getBooleanExtra("net.fenratix.android.KEY_MUST_SELECT_ONE_SPECIALTY", false);
        boolean mustSelectMain = getIntent().getBooleanExtra("net.fenratix.android.KEY_MUST_SELECT_MAIN_SPECIALTY", false);

        showInitialFragment(skipTo, mustSelectOne, mustSelectMain);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Result code 3 marks a back exit, as distinct from the RESULT_OK that
                // submitSelection sets.
                setResult(3);

                // Disabling the callback before re-dispatching lets the default back handling run
                // instead of re-entering this callback; re-enabling it makes the next back press
                // behave the same way.
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
            }
        });

        // Runs on every creation, but fragments are only created on a fresh start, because on
        // recreation the fragment manager restores them.
        loadSpecialtiesFromIntent();
        if (savedInstanceState == null)
        {
            showInitialContent();
        }

        // Check Location Services Permission only for "Setup Filters" in Search
        PermissionsDataStore store = PermissionsDataStore.getInstance(this);
        // Runs at most once per stored flag and only for FEED_FILTER; the flag is set before the
        // outcome is known. A granted permission goes straight to the settings check, otherwise
        // the rationale dialog is shown with request code 6740.
        if(!store.isLocationPermissionShownInFiltersBlocking() && getAnalyticsContext() == AnalyticsContext.FEED_FILTER) {
            store.setLocationPermissionShownInFiltersBlocking(true);
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                checkLocationSettings();
            } else {
                PermissionDialogs.showPermissionRationale(this,
                        R.string.permissions_use_location_title,
                        R.string.permissions_use_location_rationale_cases,
                        Manifest.permission.ACCESS_COARSE_LOCATION, 6740, false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Ignores the request code and looks only at the first permission; empty arrays, as from a
        // cancelled request, are skipped.
        if(permissions.length != 0 && grantResults.length != 0) {
            if (permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkLocationSettings();
            }
        }
    }
}
