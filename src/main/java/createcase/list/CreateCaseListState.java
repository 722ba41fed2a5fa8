/*
 * Holds everything the create case list screen shows: rows, paging, loading and error status, the
 * last event and the selected case, with plain getters and setters and no logic of its own. Saving
 * and restoring go through writeToParcel and the Parcel constructor, which must handle the same
 * fields in the same order.
 */
package createcase.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.model.ParcelableRow;
import errors.ErrorType;

import net.fenratix.android.cases.models.Case;
import net.fenratix.android.feed.models.FeedTarget;

/**
 * State of the create case list screen. Only the rows, the publishing status shown and the search
 * flag are parcelled; the rest is rebuilt by the presenter.
 */
public class CreateCaseListState implements Parcelable {

    /**
     * writeList stores a null list as null, so a state saved before the first page also restores
     * with null rows.
     */
    private List<ParcelableRow> items;
    private FeedTarget.PublishingStatus publishingStatus;
    private boolean fromSearch;
    /**
     * This and the fields below are not parcelled, so a restored state has their start values: not
     * loading, error NONE, no event, -1 pages, -1 position and no case.
     */
    private boolean loading;
    private ErrorType error = ErrorType.NONE;
    private CreateCaseListEvent event;
    private boolean newCaseAdded;
    private int totalPages = -1;
    /**
     * Starts at -1, outside any row index.
     */
    private int selectedPosition = -1;
    private Case selectedCase;

    public CreateCaseListState() {
    }

    /**
     * Reads in exactly the order writeToParcel writes (list, publishing status, one byte); any
     * other order would hand values to the wrong fields.
     */
    protected CreateCaseListState(Parcel in) {
        // The class loader of ParcelableRow lets the Parcel find the row classes when it rebuilds
        // them.
        ArrayList<ParcelableRow> rows = in.readArrayList(ParcelableRow.class.getClassLoader());
        items = rows;
        publishingStatus = (FeedTarget.PublishingStatus) in.readSerializable();
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        fromSearch = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(items);
        dest.writeSerializable(publishingStatus);
        dest.writeByte((byte) (fromSearch ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled content holds no file descriptors.
        return 0;
    }

    /**
     * The platform looks up this static CREATOR field to rebuild the state from a Parcel and to
     * make typed arrays.
     */
    public static final Creator<CreateCaseListState> CREATOR = new Creator<CreateCaseListState>() {
        @Override
        public CreateCaseListState createFromParcel(Parcel in) {
            return new CreateCaseListState(in);
        }

        @Override
        public CreateCaseListState[] newArray(int size) {
            return new CreateCaseListState[size];
        }
    };

    /**
     * Null until the first page arrives.
     */
    public List<ParcelableRow> getItems() {
        return items;
    }

    public void setItems(List<ParcelableRow> items) {
        this.items = items;
    }

    public FeedTarget.PublishingStatus getPublishingStatus() {
        return publishingStatus;
    }

    public void setPublishingStatus(FeedTarget.PublishingStatus publishingStatus) {
        this.publishingStatus = publishingStatus;
    }

    public boolean getFromSearch() {
        return fromSearch;
    }

    public void setFromSearch(boolean fromSearch) {
        this.fromSearch = fromSearch;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public ErrorType getError() {
        return error;
    }

    public void setError(ErrorType error) {
        this.error = error;
    }

    public CreateCaseListEvent getEvent() {
        return event;
    }

    public void setEvent(CreateCaseListEvent event) {
        this.event = event;
    }

    /**
     * Set when a new case was put at the top of the list, so the list scrolls back to it.
     */
    public boolean isNewCaseAdded() {
        return newCaseAdded;
    }

    public void setNewCaseAdded(boolean newCaseAdded) {
        this.newCaseAdded = newCaseAdded;
    }

    /**
     * -1 while the number of pages is unknown.
     */
    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public Case getSelectedCase() {
        return selectedCase;
    }

    public void setSelectedCase(Case selectedCase) {
        this.selectedCase = selectedCase;
    }
}
