/*
 * Holds what every feed presenter shares: the attached view (null between detachView and the next
 * attachView), the filter JSON, the specialty model and a search term. Subclasses implement
 * loadPage and may override the clearCache and loadCounters hooks, which do nothing here;
 * reloadCase and onMessageReceived call these hooks. Subclasses put their subscriptions in
 * disposables and decide when to clear them. getState and getArgs give subclasses the search term
 * and the current specialty.
 */
package feedbase;

import android.app.Application;

import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

import io.reactivex.disposables.CompositeDisposable;

import net.fenratix.android.feed.cases.main.FeedView;
import net.fenratix.android.feed.repo.FeedRepository;
import net.fenratix.android.specialties.Specialty;

/**
 * Base of the feed presenters (main, commented, specialty and search feeds). A request keeps
 * running while no view is attached; what a subclass does with a late reply is its own choice.
 */
public abstract class BasePresenter<V extends FeedView> {

    protected final Application application;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    private final State state = new State();
    private final Args args = new Args();
    private V view;
    private String filterJson;
    private Specialty model;

    public BasePresenter(Application application) {
        this.application = application;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }

    /**
     * Returns the same reference as getView, so it is also null while no view is attached.
     */
    protected V attachedView() {
        return view;
    }

    /**
     * Loads one page of the feed (pages start at 1) and hands it to the view.
     */
    public abstract void loadPage(int page);

    /**
     * A case of the feed changed elsewhere: the cached feed is dropped and the first page loaded
     * again, so the list shows the case as it is now.
     */
    public void reloadCase(String type, String id) {
        // clearCache runs first so that a feed with a cache does not answer page 1 from what it
        // kept.
        clearCache();
        loadPage(1);
    }

    /**
     * Feeds that keep a cache drop it here.
     */
    public void clearCache() {
    }

    /**
     * Feeds that show counters load them here.
     */
    public void loadCounters(boolean force) {
    }

    /**
     * A chat message arrived: feeds that show counters load them again.
     */
    public void onMessageReceived(PNMessageResult message) {
        // Force is always true here. A feed that keeps the base loadCounters does nothing.
        loadCounters(true);
    }

    /**
     * Shows the prompt that matches the user's registration state, as sent with the feed.
     */
    protected void showTutorialPopover() {
        FeedRepository.Promo promo = FeedRepository.getPromo();
        V v = getView();
        // Returns without showing anything when no promo is stored, the promo has no type, or no
        // view is attached. This method does not retry on a later attach.
        if (promo == null || promo.getType() == null || v == null) return;
        // Several promo types share one call. The three email-confirm types all call
        // showUnverifiedEmailPrompt(false), and both document-pending types call
        // onSupportingDocumentUploaded(false).
        switch (promo.getType()) {
            case verify_confirm_pro_email:
            case trusted_email_confirm:
            case untrusted_unconfirmed_email_confirm:
                v.showUnverifiedEmailPrompt(false);
                break;
            case untrusted_confirmed_email_upload_document:
                v.showUnverifiedAccount();
                break;
            case untrusted_unconfirmed_email_document_pending:
            case untrusted_confirmed_email_document_pending:
                v.onSupportingDocumentUploaded(false);
                break;
            case document_rejected:
                v.showDocumentRejected();
                break;
            case unconfirmed_email_document_approved:
                v.showDocumentApproved();
                break;
            // Any other promo type shows no prompt.
            default:
                break;
        }
    }

    public String getFilterJson() {
        return filterJson;
    }

    /**
     * The user's feed filter selection as a JSON map of filter id to on/off; null means none.
     */
    public void setFilterJson(String filterJson) {
        this.filterJson = filterJson;
    }

    public Specialty getModel() {
        return model;
    }

    /**
     * The specialty a specialty feed shows.
     */
    public void setModel(Specialty model) {
        this.model = model;
    }

    public void setSearchTerm(String searchTerm) {
        state.searchTerm = searchTerm;
    }

    protected State getState() {
        return state;
    }

    protected Args getArgs() {
        return args;
    }

    /**
     * What the user asked the feed for.
     */
    protected static class State {
        /**
         * Starts as an empty string, so subclasses see no null here unless setSearchTerm is given
         * one.
         */
        public String searchTerm = "";
    }

    protected class Args {
        /**
         * Args is an inner class, so specialty() reads the presenter's model at each call and sees
         * any later setModel.
         */
        public Specialty specialty() {
            return model;
        }
    }
}
