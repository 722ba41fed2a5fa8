/*
 * Builds the screen for writing one message to one user and posts it. The factory stores the
 * recipient id and an optional JSON of Message.About in the arguments. createContentView reads the
 * id back, shows the cached user's name and wires the send button. send checks the body, rebuilds
 * the About from its JSON and posts the message through a Retrofit service built for that call.
 * The request lives in a CompositeDisposable that is cleared when the view goes, and a successful
 * reply closes the hosting activity.
 */
package net.fenratix.android.messages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import net.fenratix.android.R;
import net.fenratix.android.UserCache;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.global.FenraTixFragment;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Writing a message to one user: a subject and a body, sent to the server for that user. The
 * user is looked up in UserCache by id; a message can be about something (a case, a group), given
 * as the JSON of a Message.About.
 */
public class MessageFragments extends FenraTixFragment {

    private static final String ARG_USER_ID = "message_user_id";
    private static final String ARG_ABOUT = "message_about";

    /**
     * Holds the send request so onDestroyView can dispose it; without that, a reply arriving after
     * the view is gone would still touch the button, the toast context and the activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    interface MessageService {
        /**
         * The user id fills the {id} segment of the path, and the Message becomes the JSON body
         * through the Gson converter that service() installs.
         */
        @POST("api/users/{id}/messages")
        Observable<Reply> sendMessage(@Path("id") String userId, @Body Message message);
    }

    public static MessageFragments newInstance(String userId) {
        return newInstance(userId, null);
    }

    public static MessageFragments newInstance(String userId, String about) {
        MessageFragments fragment = new MessageFragments();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        // An empty or null about is left out of the arguments, so send later reads null and sends
        // no About; e.g. newInstance(id, "") sends a message about nothing.
        if (!TextUtils.isEmpty(about)) {
            args.putString(ARG_ABOUT, about);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_message, container, false);
        String userId = getArguments().getString(ARG_USER_ID);
        // May return null when the user is not in the cache; the recipient line then keeps its
        // layout text, while sending still works from the id alone.
        BasicUser user = UserCache.getUser(userId);

        TextView recipient = view.findViewById(R.id.message_recipient);
        if (user != null) {
            recipient.setText(getString(R.string.message_to, user.getName()));
        }
        EditText subject = view.findViewById(R.id.message_subject);
        EditText body = view.findViewById(R.id.message_body);
        Button send = view.findViewById(R.id.message_send);
        // The listener passes the field views themselves, so send reads their text at tap time.
        send.setOnClickListener(v -> send(userId, subject, body, send));
        return view;
    }

    private void send(String userId, EditText subjectField, EditText bodyField, Button sendButton) {
        String body = bodyField.getText().toString().trim();
        // Only the body is required; a blank subject is sent as an empty string after trimming.
        if (body.isEmpty()) {
            bodyField.setError(getString(R.string.message_body_required));
            return;
        }
        String aboutJson = getArguments().getString(ARG_ABOUT);
        // The About JSON is parsed again on every tap, with the same shared Gson that the request
        // converter uses.
        Message.About about = aboutJson != null ? BaseRepository.getGson().fromJson(aboutJson, Message.About.class) : null;
        Message message = new Message(subjectField.getText().toString().trim(), body, about);

        // Disabled before subscribing so a second tap cannot post the message twice; both failure
        // paths below enable it again.
        sendButton.setEnabled(false);
        // The call runs on the io scheduler and its result is handled on the main thread, where
        // the button, toast and activity may be touched.
        disposables.add(service().sendMessage(userId, message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> {
                    if (reply.isSuccess()) {
                        Toast.makeText(requireContext(), R.string.message_sent, Toast.LENGTH_SHORT).show();
                        // Success ends the whole hosting activity, not just this fragment.
                        requireActivity().finish();
                    } else {
                        sendButton.setEnabled(true);
                        showError(reply.getError());
                    }
                }, error -> {
                    sendButton.setEnabled(true);
                    showError(error.getLocalizedMessage());
                }));
    }

    /**
     * The server's message endpoint, called with the signed-in user's token.
     */
    private static MessageService service() {
        // A new Retrofit and HTTP client are built for each send. The interceptor asks for a valid
        // token on each request and adds it through authorizeRequest, so the token is read when
        // the request goes out, not when the service is built.
        return new Retrofit.Builder()
                .baseUrl(BaseRepository.getBaseUrl())
                .client(BaseRepository.newClientBuilder()
                        .addInterceptor(chain -> chain.proceed(
                                BaseRepository.authorizeRequest(chain.request(), BaseRepository.getValidOAuthToken())))
                        .build())
                .addConverterFactory(GsonConverterFactory.create(BaseRepository.getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(MessageService.class);
    }

    @Override
    public void onDestroyView() {
        // clear disposes the pending send but leaves the container usable if the view is created
        // again.
        disposables.clear();
        super.onDestroyView();
    }
}
