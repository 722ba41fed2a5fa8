/*
 * Shows one expandable case category header, made of a text line and a chevron pointing up or
 * down. ButterKnife assigns both view fields in the constructor through
 * CaseCategoryViewHolder_ViewBinding, so they are null until then.
 */
package net.fenratix.android.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;

import net.fenratix.android.R;
import net.fenratix.android.cases.models.CaseCategory;
import net.fenratix.android.utils.App;

public class CaseCategoryViewHolder extends ParentViewHolder {

    @BindView(R.id.category_textview)
    TextView categoryTextView;
    @BindView(R.id.row_accessory_chevron)
    ImageView iv_chevron;

    public CaseCategoryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bindCategory(CaseCategory caseCategory, int count) {
        // getCount() is used as the plurals resource id, and count is passed as both quantity and
        // format argument; in English, 3 picks the other form and fills in 3.
        categoryTextView.setText(App.getContext().getResources().getQuantityString(caseCategory.getCount(),count,count));
    }

    /**
     * A null Boolean throws NullPointerException on unboxing.
     */
    public void setChevronExpanded(Boolean expand){
        if(expand)
            iv_chevron.setImageResource(R.drawable.ic_keyboard_arrow_up);
        else
            iv_chevron.setImageResource(R.drawable.ic_keyboard_arrow_down);
    }

    @Override
    public void onExpansionToggled(boolean expanded){
        super.onExpansionToggled(expanded);

    }
}
