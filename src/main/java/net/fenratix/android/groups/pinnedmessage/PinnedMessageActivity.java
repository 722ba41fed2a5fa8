/*
 * Screen where a user edits and saves a group's pinned message. createIntent turns the group into
 * JSON, and onCreate reads it back with the same ApiCaller Gson and pre-fills any existing
 * message. The right action button builds a PinnedMessage and sends it through GroupsManager. On
 * success the screen finishes with RESULT_SAVED and the saved text in EXTRA_MESSAGE; the left
 * button or a missing group finishes with RESULT_CANCELED.
 */
package net.fenratix.android.groups.pinnedmessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import net.fenratix.android.R;
import net.fenratix.android.api.ApiCaller;
import net.fenratix.android.api.ApiCallback;
import net.fenratix.android.api.responses.Response;
import net.fenratix.android.base.BaseActionBarActivity;
import net.fenratix.android.groups.Group;
import net.fenratix.android.groups.GroupsManager;
import listeners.ServerButtonListener;
import net.fenratix.android.signup.SessionManager;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

import retrofit.RetrofitError;

public class PinnedMessageActivity extends BaseActionBarActivity implements ServerButtonListener {

    public static String EXTRA_GROUP = "key_group";
    public static String EXTRA_MESSAGE = "key_message";
    /**
     * 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a save apart
     * from a cancel.
     */
    public static int RESULT_SAVED = 1;


    private EditText messageEditText;
    private Group group;

    /**
     * The group travels as a JSON string, so onCreate must parse it with the same ApiCaller Gson
     * that wrote it.
     */
    public static Intent createIntent(Activity context, Group group) {
        Intent intent = new Intent(context, PinnedMessageActivity.class);
        String groupJson = ApiCaller.createGson().toJson(group);
        intent.putExtra(EXTRA_GROUP, groupJson);
        return intent;
    }

    public static Intent createIntent(Activity context, Group group, String pinnedMessage) {
        Intent intent = createIntent(context, group);
        // A null or empty message adds no extra, and onCreate then leaves the edit field blank.
        if (!TextUtils.isEmpty(pinnedMessage)) {
            intent.putExtra(EXTRA_MESSAGE, pinnedMessage);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinned_message);

        messageEditText = findViewById(R.id.pinned_message_edit);

        if (getIntent() != null) {
            String groupJson = getIntent().getStringExtra(EXTRA_GROUP);
            group = ApiCaller.createGson().fromJson(groupJson, Group.class);

            String pinnedMessage = getIntent().getStringExtra(EXTRA_MESSAGE);
            if (!TextUtils.isEmpty(pinnedMessage)) {
                messageEditText.setText(pinnedMessage);
            }
        }

        // Covers a missing group extra too, because Gson returns null for a null JSON string; the
        // screen closes before the user can edit anything.
        if (group == null) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onLeftActionClick(ServerButton leftActionButton) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onTitleClick() {

    }

    @Override
    public void onRightActionClick(ServerButton rightActionButton) {
        // Puts the Save button in its working state while the request is sent.
        actionBar.getRightActionButton().setWorking(true);

        String message = messageEditText.getText() == null ? null : messageEditText.getText().toString();
        PinnedMessage pinnedMessage = new PinnedMessage(message, SessionManager.getCurrentUser());
        // Hides the keyboard before the request, so it is gone when the screen finishes or shows
        // an error.
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        // A final copy lets the anonymous callback put the sent text into the result.
        final String text = message;
        GroupsManager.setPinnedMessage(pinnedMessage, group, new ApiCallback<Response>() {
            @Override
            protected void onStart() {
                super.onStart();
                actionBar.getRightActionButton().setWorking(false);

            }

            @Override
            public void onSuccess(Response response) {
                actionBar.getRightActionButton().setWorking(false);
                // If the screen is already finishing, for example after a cancel, no result is set
                // from the late response.
                if (!isFinishing()) {
                    setResult(RESULT_SAVED);
                    Intent intent = new Intent();
                    // A cleared message adds no extra, so the caller sees EXTRA_MESSAGE absent
                    // instead of an empty string.
                    if (!TextUtils.isEmpty(text)) {
                        intent.putExtra(EXTRA_MESSAGE, text);
                    }
                    // This call replaces the plain result set just above with one that carries the
                    // data intent.
                    setResult(RESULT_SAVED, intent);
                    finish();
                }
            }

            @Override
            public void onError(@Nullable RetrofitError error, String message) {
                actionBar.getRightActionButton().setWorking(false);
                // On failure the screen stays open with the entered text, so the user can try
                // again.
                showError(message);
            }
        });
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig buildActionBar() {
        // A close icon on the left cancels and a Save label on the right sends the message, as
        // handled by the two click methods above.
        FenraTixActionBar.ActionBarConfig config = super.buildActionBar();
        config.leftButtonText = "{md-close}";
        config.titleText = getString(R.string.group_Pin_a_message);
        config.rightButtonText = getString(R.string.Save);
        return config;
    }
}
