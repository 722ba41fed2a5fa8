/*
 * ArrayAdapter over a list of strings that renders both the closed spinner and its dropdown rows
 * from inflated layouts. Recycled rows are reused through a ViewHolder stored in the view tag, so
 * views are looked up only once per inflation. When the list holds a single entry, the closed view
 * hides its image and clears its background.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.fenratix.android.R;

public class StringSpinnerAdapter extends ArrayAdapter<String> {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<String> items;
	private int horizontalMargin;

	/**
	 * Constructor.
	 * @param context The Activity context
	 * @param textViewResourceId The text view resource id
	 * @param items List of strings
	 */
	public StringSpinnerAdapter(final Context context, final int textViewResourceId, final ArrayList<String> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.view_margin_normal);
	}

	@Override
	public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means a fresh row is inflated and its holder is stored as the tag.
		// Otherwise the tag is read back, which requires that the recycled view was built by this
		// same method.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_spinner, parent, false);
			holder = new ViewHolder();
			// Only the title is looked up here, so this holder's imageView stays null.
			holder.titleView = (TextView) convertView.findViewById(R.id.lblDropdownTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Position must lie within items, or get throws IndexOutOfBoundsException.
		final String value = items.get(position);
		holder.titleView.setText(value);
		getCount();
		return convertView;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder	holder;
		if (convertView == null) {
			convertView =
					inflater.inflate(R.layout.item_spinner_dropdown, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.lblDropdownTitle);
			// The image is looked up only in getView, because only this row type changes the
			// image's visibility.
			holder.imageView = (ImageView) convertView.findViewById(R.id.dropdown_item_image_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final String value = items.get(position);
		holder.titleView.setText(value);

		// With a single option there is nothing to choose, so hide the dropdown affordance
		if ((items.size() == 1)) {
			holder.imageView.setVisibility(View.GONE);
			// A resource id of 0 removes the background of the row root.
			convertView.findViewById(R.id.spinner_item_root).setBackgroundResource(0);
		}
		return convertView;
	}

	/**
	 * The view holder class for items in the adapter
	 */
	static class ViewHolder {
		TextView titleView;
		ImageView imageView;
	}

}
