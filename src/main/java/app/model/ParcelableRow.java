/*
 * Parcelable list row that reports its view type through a supplied TypeFactory.
 */
package app.model;

import android.os.Parcelable;

public abstract class ParcelableRow implements Parcelable {
    public abstract int getViewType(CreateCaseListAdapter.TypeFactory caseListTypeFactory);
}
