/*
 * Shared base for specialty list adapters that maps adapter positions onto the items list after a
 * fixed run of header rows.
 */
package net.fenratix.android.specialties;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for the specialty pickers: the specialty rows follow getHeaderCount() header rows.
 */
public abstract class SpecialtyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<Specialty> items = new ArrayList<>();

    protected abstract int getHeaderCount();

    /**
     * The specialty shown at an adapter position, or null for a header or a position past the end.
     */
    public Specialty getSpecialtyAt(int position) {
        // With one header, position 0 gives index -1 and null, and position 1 gives items[0]. With
        // three items, position 4 gives index 3 and null.
        int index = position - getHeaderCount();
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }
}
