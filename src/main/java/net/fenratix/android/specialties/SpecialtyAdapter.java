/*
 * Base adapter that maps adapter positions onto a specialty list, offset by the leading rows a
 * subclass reports. With offset 1, position 0 gives null and position 1 gives the first item;
 * out-of-range positions give null.
 */
package net.fenratix.android.specialties;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SpecialtyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<Specialty> items = new ArrayList<>();

    protected abstract int getItemOffset();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int realPosition) {
    }

    public Specialty getItem(int position) {
        int index = position - getItemOffset();
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }
}
