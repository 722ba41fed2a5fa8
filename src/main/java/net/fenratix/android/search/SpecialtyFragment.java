/*
 * Shows a specialty's child specialties as a tappable list under the specialty's label, and opens
 * a SpecialtyFeedFragment for the child that is tapped. The specialty is passed in the arguments
 * as Gson JSON under spec_key and parsed back in createContentView. The inner adapter reads the
 * parsed specialty field to count, bind and open rows.
 */
package net.fenratix.android.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.specialty.feed.SpecialtyFeedFragment;

import com.google.android.material.button.MaterialButton;

import net.fenratix.android.R;
import net.fenratix.android.SpacingItemDecoration;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.specialties.Specialty;

public class SpecialtyFragment extends FenraTixBaseFragment {
  private RecyclerView recyclerView;
  private Specialty specialty;

  public static SpecialtyFragment newInstance(Specialty specialty) {
    SpecialtyFragment fragment = new SpecialtyFragment();
    Bundle args = new Bundle();
    // The specialty is stored as a JSON string in the Bundle, and createContentView reads it back
    // with the same Gson instance under the same key.
    args.putString("spec_key", BaseRepository.getGson2().toJson(specialty));
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View content = inflater.inflate(R.layout.frag_basic_recycler_with_header, container, false);
    MaterialButton closeButton = content.findViewById(R.id.frag_basic_recycler_header_close);
    closeButton.setVisibility(View.VISIBLE);
    // Closing pops the activity's back stack rather than finishing the activity.
    closeButton.setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
    recyclerView = content.findViewById(R.id.frag_basic_recycler_view);
    TextView titleView = content.findViewById(R.id.frag_basic_recycler_title);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setAdapter(new SpecialtyItemsAdapter());

    // The spacing is one density-independent pixel converted to pixels, so a density of 2.0 gives
    // 2 px between rows.
    final int px = (int) (1 * getResources().getDisplayMetrics().density);
    recyclerView.addItemDecoration(new SpacingItemDecoration(px));

    String specJson = getArguments().getString("spec_key");
    specialty = BaseRepository.getGson2().fromJson(specJson, Specialty.class);
    titleView.setText(specialty.getLabel());
    return content;
  }

  private class SpecialtyItemsAdapter extends RecyclerView.Adapter<SearchItemViewHolder> {


    private void setupViewHolder(SearchItemViewHolder viewHolder) {
      // Every row uses the selected style with its accessory view hidden, because these rows only
      // navigate.
      viewHolder.applySelectedStyle();
      viewHolder.getAccessoryView().setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
      // Counts the children of the parsed specialty, so the list grows or shrinks with that one
      // object.
      return specialty.getChildren().size();
    }

    @Override
    public void onBindViewHolder(SearchItemViewHolder holder, int position) {
      Specialty spec = specialty.getChildren().get(position);
      holder.getTitleView().setText(spec.getLabel());
    }

    @Override
    public SearchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = getActivity().getLayoutInflater();
      View view = inflater.inflate(R.layout.row_search_item, parent, false);
      view.setOnClickListener(v -> {
        // The position is read from the clicked view when it is tapped, so a recycled view opens
        // the child it currently shows.
        int index = recyclerView.getChildAdapterPosition(v);
        ((FenraTixBaseActivity) getActivity()).showFragment(SpecialtyFeedFragment.Companion.newInstance
          (specialty.getChildren().get(index)));
      });
      SearchItemViewHolder holder = new SearchItemViewHolder(view);
      setupViewHolder(holder);
      return holder;
    }
  }
}
