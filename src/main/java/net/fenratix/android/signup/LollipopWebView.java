/*
 * Every constructor routes its context through wrapContext, so the WebView is built on a
 * configuration context made from a new Configuration rather than on the caller's context as
 * given.
 */
package net.fenratix.android.signup;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.webkit.WebView;

// Creates the web view with a context built from a fresh configuration.
public class LollipopWebView extends WebView{

    public LollipopWebView(Context context){
        super(wrapContext(context));
    }

    /**
     * Returns a new context on every call; the original context object is not passed to WebView.
     */
    private static Context wrapContext(Context context) {
        Configuration config = new Configuration();
        return context.createConfigurationContext(config);
    }

    public LollipopWebView(Context context, AttributeSet attr){
        super(wrapContext(context), attr);
    }

    public LollipopWebView(Context context, AttributeSet attr, int i){
        super(wrapContext(context), attr, i);
    }
}
