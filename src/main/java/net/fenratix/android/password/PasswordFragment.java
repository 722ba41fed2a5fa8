/*
 * Builds its form in code: a single email field and a send button, with the field prefilled from
 * the arguments. A tap trims the text and checks it against the platform email pattern before the
 * reset request is sent. Success opens the sent screen and closes the host activity, and failure
 * shows a toast. The request is dropped when the view is destroyed.
 */
package net.fenratix.android.password;

import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import net.fenratix.android.R;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.responses.Reply;

/**
 * Asks for the email of a forgotten password and requests the reset email for it; the sent screen
 * follows once the server accepted the request.
 */
public class PasswordFragment extends Fragment {

    private static final String KEY_EMAIL = "key_email";

    /**
     * Cleared rather than disposed in onDestroyView, so the same container still accepts requests
     * if the view is created again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The email field starts with the given email, which may be null.
     */
    public static PasswordFragment newInstance(String email) {
        PasswordFragment fragment = new PasswordFragment();
        Bundle args = new Bundle();
        args.putString(KEY_EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText emailField = new EditText(inflater.getContext());
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Missing arguments or a null email leave the field empty.
        emailField.setText(getArguments() != null ? getArguments().getString(KEY_EMAIL) : null);
        Button resetButton = new Button(inflater.getContext());
        resetButton.setText(R.string.password_reset_send);
        // Surrounding spaces are trimmed before the check, so pasted text with a trailing space
        // still passes.
        resetButton.setOnClickListener(v -> requestReset(emailField.getText().toString().trim()));
        layout.addView(emailField);
        layout.addView(resetButton);
        return layout;
    }

    private void requestReset(String email) {
        // An empty field, or text without an @ and a dotted domain, fails Patterns.EMAIL_ADDRESS,
        // and nothing is sent.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(requireContext(), R.string.signup_Invalid_email, Toast.LENGTH_LONG).show();
            return;
        }
        disposables.add(UserRepository.requestPasswordReset(email).subscribeWith(new DisposableObserver<Reply>() {
            @Override
            public void onNext(Reply reply) {
                // The reply can arrive after the fragment has left its activity; in that case
                // nothing is opened.
                if (getActivity() != null) {
                    startActivity(PasswordResetSentActivity.createIntent(getActivity(), email));
                    // Because the host is finished, going back from the sent screen skips this
                    // form.
                    getActivity().finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The typed email stays in the field, so the user can tap again.
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.error_happened_try_again, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so a reply that comes later reaches no observer of this view.
        disposables.clear();
        super.onDestroyView();
    }
}
