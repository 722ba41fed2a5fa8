/*
 * Lists the child categories of one specialty under its label and pushes a case list for a child
 * when its row is tapped. newInstance stores the specialty as JSON in the fragment arguments, and
 * createContentView decodes it into the field that the adapter reads. The adapter is attached
 * before the specialty is decoded, which works because rows are bound only after createContentView
 * returns.
 */
package net.fenratix.android.search;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import net.fenratix.android.R;
import net.fenratix.android.SpacingItemDecoration;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.responses.GenericCategory;
import net.fenratix.android.feed.cases.specialty.SpecialtyCasesFrag;
import net.fenratix.android.global.FenraTixActivity;
import net.fenratix.android.global.FenraTixFragment;
import net.fenratix.android.specialties.Specialty;

public class SearchSpecialtyPickerFrag extends FenraTixFragment {

    private Specialty specialty;
    private RecyclerView resultsList;

    public static SearchSpecialtyPickerFrag newInstance(Specialty specialty) {
        SearchSpecialtyPickerFrag frag = new SearchSpecialtyPickerFrag();
        Bundle args = new Bundle();
        // Serialized with the shared Gson under "spec_key", the key createContentView reads back.
        args.putString("spec_key", BaseRepository.getGson().toJson(specialty));
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_basic_recycler_with_header, container, false);

        MaterialButton closeBtn = (MaterialButton) view.findViewById(R.id.frag_basic_recycler_header_close);
        closeBtn.setVisibility(View.VISIBLE);
        // Closing pops the fragment back stack.
        closeBtn.setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());

        resultsList = (RecyclerView) view.findViewById(R.id.frag_basic_recycler_view);
        TextView title = view.findViewById(R.id.frag_basic_recycler_title);

        resultsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultsList.setAdapter(new SpecialtyAdapter());

        // Setup spacing.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        resultsList.addItemDecoration(new SpacingItemDecoration(margin));

        // Requires arguments set by newInstance; without "spec_key" nothing is decoded and
        // specialty is not set.
        String specJson = getArguments().getString("spec_key");
        specialty = BaseRepository.getGson().fromJson(specJson, Specialty.class);
        title.setText(specialty.getLabel());

        return view;
    }

    @SuppressWarnings("unchecked")
    private class SpecialtyAdapter extends RecyclerView.Adapter<SearchRowHolder> {
        @NonNull
        @Override
        public SearchRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.row_search_item, parent, false);
            view.setOnClickListener((v) -> {
                // The tapped view's adapter position, read at tap time, indexes the specialty's
                // children, so rows and children share one order.
                int position = resultsList.getChildAdapterPosition(v);
                ((FenraTixActivity) getActivity()).pushFragment(SpecialtyCasesFrag.Companion.newInstance(specialty.getChildren().get(position)));

            });
            SearchRowHolder holder = new SearchRowHolder(view);
            // Rows show only a title, so the image and detail view are hidden once when each
            // holder is created.
            hideExtras(holder);
            return holder;
        }

        private void hideExtras(SearchRowHolder holder) {
            holder.hideImage();
            holder.getDetailView().setVisibility(View.GONE);
        }

        @Override
        public void onBindViewHolder(SearchRowHolder holder, int position) {
            GenericCategory category = specialty.getChildren().get(position);
            holder.getTitleView().setText(category.getLabel());
        }

        @Override
        public int getItemCount() {
            // One row per child of the specialty.
            return specialty.getChildren().size();
        }
    }
}
