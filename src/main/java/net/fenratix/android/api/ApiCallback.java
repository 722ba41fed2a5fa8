/*
 * Adapts Retrofit 1 callbacks to two abstract methods. success drops the Response and passes the
 * body to onSuccess; failure passes the error and its message to onError.
 */
package net.fenratix.android.api;

import androidx.annotation.Nullable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback of the older callback-style calls: onSuccess with the decoded result, or onError with
 * the Retrofit error (null when the failure did not come from the request) and a message to show.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    /**
     * A callback is made as its request is sent, so onStart runs then, before any answer.
     */
    public ApiCallback() {
        // onStart is called from the constructor, so an override runs before the subclass's own
        // field initializers.
        onStart();
    }

    /**
     * Runs when the request starts; does nothing unless overridden.
     */
    protected void onStart() {
    }

    public abstract void onSuccess(T result);

    public abstract void onError(@Nullable RetrofitError error, String message);

    @Override
    public void success(T result, Response response) {
        onSuccess(result);
    }

    @Override
    public void failure(RetrofitError error) {
        onError(error, error.getMessage());
    }
}
