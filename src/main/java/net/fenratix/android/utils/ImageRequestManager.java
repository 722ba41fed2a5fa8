package net.fenratix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Request manager that hands out ImageRequestBuilder instances and makes every stored options
 * object a FenraTixRequestOptions.
 */
public class ImageRequestManager extends com.bumptech.glide.RequestManager {

  public ImageRequestManager(com.bumptech.glide.Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle,
      com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  public ImageRequestBuilder<Bitmap> asBitmap() {
    return (ImageRequestBuilder<Bitmap>) super.asBitmap();
  }

  @Override
  public ImageRequestBuilder<Drawable> asDrawable() {
    return (ImageRequestBuilder<Drawable>) super.asDrawable();
  }

  @Override
  public ImageRequestBuilder<Drawable> load(String string) {
    return (ImageRequestBuilder<Drawable>) super.load(string);
  }

  /**
   * Options that are already the app type are stored as given; any other options are copied into a
   * new FenraTixRequestOptions first.
   */
  @Override
  protected void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
    // plain request options are wrapped in the app's own FenraTixRequestOptions type
    if (options instanceof FenraTixRequestOptions) {
      super.setRequestOptions(options);
    } else {
      super.setRequestOptions(new FenraTixRequestOptions().apply(options));
    }
  }

  @Override
  public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceTypeClass) {
    // Every typed request flows through here, so the casts in asBitmap, asDrawable and load hold for builders made by
    // this manager.
    return new ImageRequestBuilder<>(glide, this, resourceTypeClass, context);
  }
}
