/*
 * Finds the required title view for case holders on top of the base photo and progress bar
 * bindings. unbind clears it before the base fields, and a second unbind throws.
 */
package net.fenratix.android.cases.viewholders;

import android.view.View;
import android.widget.TextView;

import net.fenratix.android.R;

import butterknife.internal.Utils;

public class BaseCaseViewHolder_ViewBinding extends BaseFeedViewHolder_ViewBinding {
    private BaseCaseViewHolder target;

    public BaseCaseViewHolder_ViewBinding(BaseCaseViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.entryTitle = Utils.findRequiredViewAsType(source, R.id.tv_case_title, "field 'entryTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        BaseCaseViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.entryTitle = null;

        super.unbind();
    }
}
