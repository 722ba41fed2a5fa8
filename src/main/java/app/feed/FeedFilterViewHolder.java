/*
 * Binds one filter row that holds a title and a switch. The holder registers itself as the
 * switch's change listener when it is built. Callers set the label with setTitle and the switch
 * with setSwitchChecked.
 */
package app.feed;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.joanzapata.iconify.widget.IconButton;

import net.fenratix.android.R;

public class FeedFilterViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
    public final SwitchMaterial switchView;
    protected IconButton accessoryView;
    protected TextView titleView;

    public FeedFilterViewHolder(View view) {
        super(view);
        this.switchView = view.findViewById(R.id.rowSwitch);
        // The listener is attached before any caller can change the switch, so setSwitchChecked
        // calls that change the state also reach onCheckedChanged.
        this.switchView.setOnCheckedChangeListener(this);
        this.accessoryView = view.findViewById(R.id.row_feed_filter_accesory_view);
        this.titleView = view.findViewById(R.id.row_feed_filter_title_view);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    public void setSwitchChecked(boolean checked) {
        this.switchView.setChecked(checked);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }
}
