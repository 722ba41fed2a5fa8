/*
 * Base screen for a vertical list of text fields with one call-to-action button. Subclasses supply
 * the items, each field's input type, the reaction to edits and the submit action. The adapter
 * reads getItems() on every count and bind, and each row's watcher writes typed text back into its
 * item before calling onItemChanged. As a result, the item objects always hold the current values
 * when onSubmit runs.
 */
package net.fenratix.android.profile;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.api.BaseIdentifiable;
import net.fenratix.android.global.FenraTixBaseFragment;
import listeners.ServerButtonListener;
import net.fenratix.android.views.ExpandingEditText;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

public abstract class BasicTextInputFrag extends FenraTixBaseFragment implements ServerButtonListener {
    protected ServerButton ctaButton;
    protected RecyclerView recyclerView;

    public void onResumed() {

    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig actionBarConfig = super.createActionBarOptions();
        // The left action shows a back-arrow glyph, and onLeftActionClick makes it behave like the
        // system back button.
        actionBarConfig.leftButtonText = "{md-arrow-back}";
        return actionBarConfig;
    }

    @Override
    public void onLeftActionClick(ServerButton serverButton) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onRightActionClick(ServerButton serverButton) {

    }

    /**
     * The button triggers onSubmit directly. The list gets whatever createAdapter returns, so a
     * subclass can swap in its own adapter.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_basic_text_input, container, false);

        ctaButton = (ServerButton) v.findViewById(R.id.basic_text_input_cta);
        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BasicTextInputFrag.this.onSubmit();
            }
        });
        recyclerView = (RecyclerView) v.findViewById(R.id.basic_text_input_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(createAdapter());

        return v;
    }

    protected RecyclerView.Adapter<InputViewHolder> createAdapter() {
        return new InputAdapter();
    }

    protected abstract void onItemChanged(BasicTextInputItem item);

    protected abstract int getInputType(BasicTextInputItem item);

    protected abstract void onSubmit();

    protected abstract List<BasicTextInputItem> getItems();

    /**
     * Calls getItems() on each count and bind instead of caching the list, so it should keep
     * returning the same list. Otherwise edits written into earlier items would not show up in the
     * rows.
     */
    private class InputAdapter extends RecyclerView.Adapter<InputViewHolder> {

        @Override
        public InputViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(InputViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return getItems().size();
        }

        public void bindItem(InputViewHolder holder, int position) {
            holder.bind(getItems().get(position));
        }

        public InputViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Uses the activity's inflater, so it needs the fragment to be attached when rows are
            // created.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View v = inflater.inflate(R.layout.row_basic_text_input_with_title, parent, false);
            return new InputViewHolder(v);
        }

    }

    private class InputViewHolder extends RecyclerView.ViewHolder implements TextWatcher {
        private BasicTextInputItem item;
        private ExpandingEditText input;

        public InputViewHolder(View itemView) {
            super(itemView);
            input = ((ExpandingEditText) itemView.findViewById(R.id.basic_text_row_input));
        }

        /**
         * The watcher is removed before setText so that loading a value does not fire
         * afterTextChanged. Otherwise a recycled holder would write the new row's text into its
         * old item and call onItemChanged spuriously.
         */
        private void bind(BasicTextInputItem item) {
            this.item = item;
            input.setInputType(getInputType(item));
            input.removeTextWatcher(this);
            input.setText(item.getValue());
            input.setHint(item.getHint());
            input.addTextWatcher(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Called on every keystroke, so the item always holds the field's current text.
         */
        @Override
        public void afterTextChanged(Editable s) {
            item.setValue(s.toString());
            onItemChanged(item);
        }
    }

    /**
     * A field's model: an id that may be null, an int passed to the input's setHint, and a mutable
     * value that the row's watcher overwrites as the user types.
     */
    public static class BasicTextInputItem extends BaseIdentifiable {
        private int hint;
        private String value;

        public BasicTextInputItem(@Nullable String id, int hint, String value) {
            setId(id);
            this.hint = hint;
            this.value = value;
        }

        public int getHint() {
            return hint;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
