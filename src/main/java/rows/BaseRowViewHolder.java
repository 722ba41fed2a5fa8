/*
 * Binds a row's title and keeps the Specialty it shows. The constructor finds the title and
 * accessory views by id and registers the holder as the row's click listener. Every tap on the row
 * then reaches onClick, which does nothing here.
 */
package rows;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.R;
import net.fenratix.android.specialties.Specialty;

/**
 * A list row with a title and an accessory view at its end. The whole row is clickable; taps go
 * to onClick, which subclasses override.
 */
public class BaseRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected TextView titleView;
    protected View accessoryView;
    protected Specialty item;

    public BaseRowViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.row_title);
        accessoryView = itemView.findViewById(R.id.row_accessory_view);
        itemView.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setItem(Specialty item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
    }
}
