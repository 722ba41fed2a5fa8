/*
 * Builds a search list from a profile response, made of shortcuts to the user's own cases plus
 * specialty rows, and opens the matching screen when a row is tapped. The constructor sets three
 * flags from the published, draft and following case counts. It also gathers two lists: the user's
 * specialties flattened from their tree, and a top-level list from the category repository. Row
 * positions are never stored; getItemCount, onBindViewHolder and the position helpers each
 * recompute them from the flags and list sizes. They must agree on one order: shortcut rows, a
 * header with the user's specialties, then a header with the top specialties.
 */
package net.fenratix.android.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.specialty.feed.SpecialtyFeedFragment;

import createcase.list.CreateCaseIntentsKt;

import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.RootNavigationActivity;
import net.fenratix.android.api.User;
import net.fenratix.android.api.responses.GenericCategory;
import net.fenratix.android.feed.models.FeedTarget;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.profile.ProfileFrag;
import net.fenratix.android.profile.UserTargetResponse;
import net.fenratix.android.signup.CategoryRepository;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.App;

class SpecialtySearchAdapter<T extends Activity> extends RecyclerView.Adapter<SearchItemViewHolder> {
    /**
     * The user's specialties, flattened so each parent comes before its children, with repeats
     * dropped; null when no response was given.
     */
    private List<Specialty> allSpecialties;
    /**
     * Listed under the fields header; tapping one may open a sub-list instead of a feed.
     */
    private List<Specialty> topSpecialties;

    private boolean showPublished = false;
    private boolean showDrafts = false;
    private boolean showFollowing = false;
    private FenraTixBaseActivity host;

    public SpecialtySearchAdapter(UserTargetResponse userTargetResponse, FenraTixBaseActivity host) {
        this.host = host;
        // With no response both lists stay null and every flag stays false, so getItemCount
        // returns 0.
        if(userTargetResponse == null) {
            return;
        }
        this.showPublished = userTargetResponse.getCaseCount() > 0;
        this.showDrafts = userTargetResponse.getDraftCaseCount() > 0;
        this.showFollowing = userTargetResponse.getFollowingCaseCount() > 0;
        addSpecialties(((User)userTargetResponse.getTarget()).getSpecialtyList(App.getAppContext()));
        topSpecialties = CategoryRepository.getSpecialties(App.getAppContext());
    }

    /**
     * Recurses into children after appending each node. contains relies on equals, so a specialty
     * reached twice is added once, though its children are still walked again.
     */
    private void addSpecialties(List<Specialty> list) {
        if(allSpecialties == null)
            allSpecialties = new ArrayList<>();
        for (GenericCategory item : list) {
            if(!allSpecialties.contains(item))
                allSpecialties.add((Specialty) item);
            if(item.getChildren().size() > 0) {
                addSpecialties(item.getChildren());
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: published and following shown (2 rows), 3 own specialties and 2 top ones give 2
        // + (1 + 3) + (1 + 2) = 9 rows.
        int count = topRowCount();

        if(allSpecialties != null && allSpecialties.size() > 0) {
            count++;
            count += allSpecialties.size();
        }

        if(topSpecialties != null && topSpecialties.size() > 0) {
            count++;
            count += topSpecialties.size();
        }

        return count;
    }

    @NonNull
    @Override
    public SearchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_item, parent, false);
        return new SearchItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchItemViewHolder holder, int position) {
        // Style and listener are reset first because holders are recycled and the header branch
        // sets no listener.
        holder.applySelectedStyle();
        holder.itemView.setOnClickListener(null);
        if(position == publishedPosition()) {
            holder.getTitleView().setText(R.string.search_my_published_posts);
            holder.itemView.setOnClickListener(v -> {
                hideKeyboard(v);
                if(host != null) {
                    Intent intent = CreateCaseIntentsKt.createIntent(host, FeedTarget.PublishingStatus.PUBLISHED, true);
                    host.startActivity(intent,host.getSlideTransitionBundle());
                }
            });
        } else if(position == draftsPosition()) {
            holder.getTitleView().setText(R.string.search_my_drafts);
            holder.itemView.setOnClickListener(v -> {
                hideKeyboard(v);
                if(host != null) {
                    Intent intent = CreateCaseIntentsKt.createIntent(host, FeedTarget.PublishingStatus.DRAFT, true);
                    host.startActivity(intent,host.getSlideTransitionBundle());
                }
            });
        } else if(position == followingPosition()) {
            holder.getTitleView().setText(R.string.network_following);
            holder.itemView.setOnClickListener(v -> {
                hideKeyboard(v);
                if(host instanceof  RootNavigationActivity) {
                    RootNavigationActivity activity = ((RootNavigationActivity)host);
                    activity.showTab(ProfileFrag.newCasesInstance(), activity.getProfileButton(), false, false);}
            }
            );
        } else if(position == fieldsHeaderPosition() || position == specialtiesHeaderPosition()) {
            holder.applyNormalStyle();
            if(position == fieldsHeaderPosition()) {
                holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.fenratix_color_secondary));
                holder.getTitleView().setText(R.string.search_fields);
                holder.getTitleView().setTextColor(ContextCompat.getColor(holder.itemView.getContext(), android.R.color.white));
            } else if(position == specialtiesHeaderPosition()) {
                holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.fenratix_color_light_grey_1));
                holder.getTitleView().setText(R.string.search_your_specialties);
            }
        }
        else if(fieldsHeaderPosition() != -1 && position > fieldsHeaderPosition()) {
            // The list index is the offset past the header. In the example above the fields header
            // is at 6, so position 7 maps to topSpecialties index 0.
            Specialty specialty = topSpecialties.get(position - fieldsHeaderPosition() - 1);
            holder.getTitleView().setText(specialty.getLabel());
            holder.getTitleView().setTextColor(holder.itemView.getContext().getResources().getColor(R.color.fenratix_color_secondary));
            // The index is kept as the view tag so the shared listener can find the specialty
            // again.
            holder.itemView.setTag(position - fieldsHeaderPosition() - 1);
            setSpecialtyClickListener(holder.itemView, true);
        }
        else if(position > specialtiesHeaderPosition()) {
            Specialty specialty = allSpecialties.get(position - specialtiesHeaderPosition() - 1);
            holder.getTitleView().setText(specialty.getLabel());
            holder.itemView.setTag(position - specialtiesHeaderPosition() - 1);
            setSpecialtyClickListener(holder.itemView, false);
        }
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) App.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void setSpecialtyClickListener(View view, boolean isTop) {
        view.setOnClickListener(v -> {
            if(host == null) {
                return;
            }
            hideKeyboard(v);
            // The tag written in onBindViewHolder selects the entry from the list that isTop
            // picks.
            int index = (Integer)v.getTag();
            Specialty specialty =(isTop ? topSpecialties : allSpecialties).get(index);
            // A top specialty with exactly one child skips the sub-list and opens that child's
            // feed; otherwise SpecialtyFragment is shown for choosing among its children. The
            // user's own specialties always open their feed directly.
            FenraTixBaseFragment fragment = isTop ? (specialty.getChildren().size() == 1 ? SpecialtyFeedFragment.Companion.newInstance(specialty.getChildren().get(0)) : SpecialtyFragment.newInstance(specialty)):
                    SpecialtyFeedFragment.Companion.newInstance(specialty);
            host.showFragment(fragment);
        });
    }

    // Row order: published, drafts, following, then the "your specialties" section, then the "fields" section.
    private int publishedPosition() {
        return showPublished ? 0 : -1;
    }

    private int draftsPosition() {
        // Relies on publishedPosition giving -1 when hidden, so drafts land at 0 when alone and at
        // 1 after published.
        return showDrafts ? publishedPosition() + 1 : -1;
    }

    private int followingPosition() {
        if(!showFollowing) {
            return -1;
        }
        if(showPublished && showDrafts) {
            return 2;
        } else if(showDrafts || showPublished) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Comes after the shortcut rows and, when present, the user's specialties plus their header.
     * It is -1 without top specialties, which is why onBindViewHolder checks for -1 before
     * comparing.
     */
    private int fieldsHeaderPosition() {
        if(topSpecialties == null || topSpecialties.size() <= 0) {
            return -1;
        }
        int count = topRowCount();
        if(allSpecialties != null && allSpecialties.size() > 0) {
            count += allSpecialties.size() + 1;
        }
        return count;
    }

    private int topRowCount() {
        int res = 0;
        if(showPublished) {
            res++;
        }
        if(showDrafts) {
            res++;
        }
        if(showFollowing) {
            res++;
        }
        return res;
    }

    /**
     * Directly follows the shortcut rows; -1 when the user has no specialties.
     */
    private int specialtiesHeaderPosition() {
        if(allSpecialties == null || allSpecialties.size() <= 0) {
            return -1;
        }
        return topRowCount();
    }
}
