package net.fenratix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Request manager that hands out ImageRequestBuilder instances and makes every stored options
 * object a FenraTixRequestOptions.
 */
public class ImageRequestManager extends com.bumptech.glide.l_2 {

  public ImageRequestManager(com.bumptech.glide.c_2 glide, kc.j_2 lifecycle,
      kc.p_2 treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  public ImageRequestBuilder<Bitmap> f() {
    return (ImageRequestBuilder<Bitmap>) super.f();
  }

  @Override
  public ImageRequestBuilder<Drawable> k() {
    return (ImageRequestBuilder<Drawable>) super.k();
  }

  @Override
  public ImageRequestBuilder<Drawable> q(String string) {
    return (ImageRequestBuilder<Drawable>) super.q(string);
  }

  /**
   * Options that are already the app type are stored as given; any other options are copied into a
   * new FenraTixRequestOptions first.
   */
  @Override
  protected void v(nc.g_2 options) {
    // plain request options are wrapped in the app's own FenraTixRequestOptions type
    if (options instanceof FenraTixRequestOptions) {
      super.v(options);
    } else {
      super.v(new FenraTixRequestOptions().a(options));
    }
  }

  @Override
  public <ResourceType> ImageRequestBuilder<ResourceType> d(Class<ResourceType> resourceTypeClass) {
    // Every typed request flows through here, so the casts in f, k and q hold for builders made by
    // this manager.
    return new ImageRequestBuilder<>(c, this, resourceTypeClass, d);
  }
}
