/*
 * Row view for a group search result: it looks up its child views once, renders whatever Group its
 * presenter passes through bind, and turns a tap anywhere on the row into presenter.openGroup,
 * which the adapter carries on to the hosting activity.
 */
package app.groups.search;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import holders.BaseViewHolder;

import net.fenratix.android.R;
import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.utils.ImageUtilsKt;
import net.fenratix.android.views.ProgressSpinner;

public class GroupSearchViewHolder extends BaseViewHolder<GroupSearchItem> implements GroupRowBinder {

    private final ImageView thumbnail;

    private CheckBox inviteCheckBox;

    private TextView name;
    private ProgressSpinner spinner;
    private View divider;

    GroupSearchViewHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.groups_search_name);
        spinner = itemView.findViewById(R.id.progress_spinner);
        divider = itemView.findViewById(R.id.groups_search_divider);
        thumbnail = itemView.findViewById(R.id.iv_group_search);
        View cbInvite = itemView.findViewById(R.id.cb_invite);
        // The invite checkbox is optional in the row layout; the field stays null when that view
        // is missing or is not a CheckBox.
        if (cbInvite instanceof CheckBox) {
            inviteCheckBox = (CheckBox) cbInvite;
        }
        itemView.setOnClickListener(this::onClick);
    }

    private void onClick(View view) {
        // Relies on the adapter having handed the base holder its presenter before any click.
        presenter.openGroup();
    }

    @Override
    public void bind(Group group) {
        name.setText(group.getTitle());
        thumbnail.setVisibility(View.VISIBLE);
        // Asks the Group for its image URL sized for the thumbnail case before handing it to the
        // image loader.
        String url = group.getSizedImageUrl(ImageUrlSizer.CASE_THUMB);
        ImageUtilsKt.loadImage(thumbnail, url, null);
    }

}
