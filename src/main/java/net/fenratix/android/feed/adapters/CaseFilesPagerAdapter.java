/*
 * Feeds a ViewPager with one full-size, centre-cropped ImageView per case file, created on demand
 * and loaded from the file's CASE_LARGE image URL. Each page view is also the key returned to the
 * pager. That is why destroyItem casts the key back to a View to remove it, and why
 * isViewFromObject compares by identity. getCount reads the list's current size each time.
 */
package net.fenratix.android.feed.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.utils.ImageUtilsKt;

/**
 * Pages of a case's files, one image each; a tap on any page goes to the click listener.
 */
public class CaseFilesPagerAdapter extends PagerAdapter {
    private final List<CaseFile> caseFiles;
    private final Context context;
    private final View.OnClickListener clickListener;

    public CaseFilesPagerAdapter(List<CaseFile> caseFiles, Context context, View.OnClickListener clickListener) {
        this.caseFiles = caseFiles;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return caseFiles.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Every page shares this one listener, which receives only the tapped View, not the
        // position or file.
        imageView.setOnClickListener(clickListener);
        // The page is added to the container before its image loads, so it takes the pager's full
        // size even while the image is still loading.
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageUtilsKt.loadImage(imageView, caseFiles.get(position).getImageUrl(ImageUrlSizer.CASE_LARGE), null);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
