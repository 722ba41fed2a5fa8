/*
 * Pager adapter that shows one tip page per title, pairing titles[i] with messages[i]. The count
 * comes from titles alone, so messages must be at least as long. Pages are inflated when needed,
 * and the page view itself serves as the key object.
 */
package net.fenratix.android.cases;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import net.fenratix.android.R;
import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class TipPagerAdapter extends PagerAdapter {
    private String[] titles;
    private String[] messages;

    public TipPagerAdapter(String[] titles, String[] messages) {
        this.titles = titles;
        this.messages = messages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null titles array gives an empty pager instead of an exception.
        return (titles == null) ? 0 : titles.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and then added by hand, so the view is attached exactly once.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.row_create_case_tip, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.row_create_case_tip_title);
        TextView messageTextView = (TextView) view.findViewById(R.id.row_create_case_tip_message);
        titleTextView.setText(titles[position]);
        messageTextView.setText(messages[position]);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the view itself as the key.
        return view == object;
    }
}
