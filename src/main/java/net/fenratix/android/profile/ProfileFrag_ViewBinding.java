/*
 * Binds ProfileFrag's header, text, button, list and layout views from its inflated layout into
 * the fragment's fields, and clears them again on unbind. The constructor looks up every view by
 * id and type at once, and unbind nulls the same fields. A view added in one place therefore needs
 * the same field handled in the other. Other profile classes, such as HeaderImageThread and
 * ConnectClickListener, read these fields.
 */
package net.fenratix.android.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.fenratix.android.R;
import net.fenratix.android.views.ProgressButton;
import com.joanzapata.iconify.widget.IconButton;

public class ProfileFrag_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks a binding that has already been cleared.
     */
    private ProfileFrag target;

    /**
     * source must be the inflated root that contains every id below. A missing view, or one of
     * another type, makes the lookup throw, and the quoted field description appears in the
     * message.
     */
    public ProfileFrag_ViewBinding(ProfileFrag target, View source) {
        this.target = target;

        // HeaderImageThread reads this view's size and posts to it. It checks the field for null,
        // which is the value it holds after unbind.
        target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.profile_header_background_imageview, "field 'backgroundImageView'", ImageView.class);
        target.profileImageView = Utils.findRequiredViewAsType(source, R.id.profile_header_thumbnail_imageview, "field 'profileImageView'", ImageView.class);
        target.siteRoleText = Utils.findRequiredViewAsType(source, R.id.profile_user_site_role, "field 'siteRoleText'", TextView.class);
        target.profileName = Utils.findRequiredViewAsType(source, R.id.profile_user_name_textview, "field 'profileName'", TextView.class);
        target.jobTitleText = Utils.findRequiredViewAsType(source, R.id.profile_user_job_title, "field 'jobTitleText'", TextView.class);
        target.instituteText = Utils.findRequiredViewAsType(source, R.id.profile_user_institute, "field 'instituteText'", TextView.class);
        target.statsText = Utils.findRequiredViewAsType(source, R.id.profile_user_stats, "field 'statsText'", TextView.class);
        target.profileUserSpecialties = Utils.findRequiredViewAsType(source, R.id.profile_user_specialties, "field 'profileUserSpecialties'", TextView.class);
        target.updateButton = Utils.findRequiredViewAsType(source, R.id.profile_update_button, "field 'updateButton'", IconButton.class);
        target.inviteButton = Utils.findRequiredViewAsType(source, R.id.profile_invite, "field 'inviteButton'", IconButton.class);
        // ConnectClickListener sets this button to working before a connect or disconnect request.
        target.connectButton = Utils.findRequiredViewAsType(source, R.id.profile_connect_button, "field 'connectButton'", ProgressButton.class);
        // The follow and message buttons share the ProgressButton type with connectButton.
        target.followButton = Utils.findRequiredViewAsType(source, R.id.profile_follow_button, "field 'followButton'", ProgressButton.class);
        target.btnProfileMessage = Utils.findRequiredViewAsType(source, R.id.btnProfileMessage, "field 'btnProfileMessage'", ProgressButton.class);
        target.headerLayout = Utils.findRequiredViewAsType(source, R.id.profile_header_text_layout, "field 'headerLayout'", LinearLayout.class);
        target.header = Utils.findRequiredViewAsType(source, R.id.flexible_header, "field 'header'", RelativeLayout.class);
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.profile_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.profile_recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.currentUserItems = Utils.findRequiredViewAsType(source, R.id.profile_current_user_buttons, "field 'currentUserItems'", LinearLayout.class);
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
        // The three guidelines are bound like views, so they need ids in the same layout.
        target.glProfileHeaderStart = Utils.findRequiredViewAsType(source, R.id.glProfileHeaderStart, "field 'glProfileHeaderStart'", Guideline.class);
        target.glProfileHeaderMiddle = Utils.findRequiredViewAsType(source, R.id.glProfileHeaderMiddle, "field 'glProfileHeaderMiddle'", Guideline.class);
        target.glProfileHeaderEnd = Utils.findRequiredViewAsType(source, R.id.glProfileHeaderEnd, "field 'glProfileHeaderEnd'", Guideline.class);
    }

    @Override
    public void unbind() {
        ProfileFrag target = this.target;
        // A second unbind throws instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target reference is dropped first, so this binding holds no fragment afterwards.
        this.target = null;

        // Nulling each field releases the fragment's hold on its views. Code that runs after
        // unbind, such as HeaderImageThread, must check for null.
        target.backgroundImageView = null;
        target.profileImageView = null;
        target.siteRoleText = null;
        target.profileName = null;
        target.jobTitleText = null;
        target.instituteText = null;
        target.statsText = null;
        target.profileUserSpecialties = null;
        target.updateButton = null;
        target.inviteButton = null;
        // After this, ConnectClickListener would meet a null connectButton, so clicks must not
        // arrive once the views are unbound.
        target.connectButton = null;
        target.followButton = null;
        target.btnProfileMessage = null;
        target.headerLayout = null;
        target.header = null;
        target.nestedScrollView = null;
        target.recyclerView = null;
        target.currentUserItems = null;
        target.coordinatorLayout = null;
        target.glProfileHeaderStart = null;
        target.glProfileHeaderMiddle = null;
        target.glProfileHeaderEnd = null;
    }
}
