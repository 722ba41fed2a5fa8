/*
 * Binds the photo and progress bar shared by all feed holders; subclass bindings call this
 * constructor first. The photo is required, while the progress bar is optional and may be null.
 * unbind clears both and throws if it is called twice.
 */
package net.fenratix.android.cases.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import net.fenratix.android.R;

import butterknife.internal.Utils;

public class BaseFeedViewHolder_ViewBinding implements Unbinder {
  private BaseFeedViewHolder target;

  public BaseFeedViewHolder_ViewBinding(BaseFeedViewHolder target, View source) {
    this.target = target;

    target.entryPhoto = Utils.findRequiredViewAsType(source, R.id.case_descriptive_photo, "field 'entryPhoto'", ImageView.class);
    target.itemCaseProgressbar = Utils.findOptionalViewAsType(source, R.id.itemCaseProgressbar, "field 'itemCaseProgressbar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BaseFeedViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.entryPhoto = null;
    target.itemCaseProgressbar = null;

  }
}
