package net.fenratix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.m_2;

import nc.a_2;

/**
 * Request builder whose overrides only narrow the return type, so chained calls keep this subclass
 * instead of falling back to the base builder type.
 */
public class ImageRequestBuilder<TranscodeType> extends com.bumptech.glide.k_2<TranscodeType>
    implements Cloneable {


  /**
   * Package-private, so builders are created through ImageRequestManager rather than by callers
   * directly.
   */
  ImageRequestBuilder(com.bumptech.glide.c_2 glide, com.bumptech.glide.l_2 requestManager,
      Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> m0(nc.f_2<TranscodeType> listener) {
    // Each cast holds only because the base methods return the same builder instance, or a copy of
    // it, so the runtime type stays ImageRequestBuilder.
    return (ImageRequestBuilder<TranscodeType>) super.m0(listener);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> a(a_2<?> requestOptions) {
    return (ImageRequestBuilder<TranscodeType>) super.a(requestOptions);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> clone() {
    // A clone copies this subclass, so the narrowing cast holds and later changes to the copy
    // leave the original untouched.
    return (ImageRequestBuilder<TranscodeType>) super.clone();
  }

  @Override
  public ImageRequestBuilder<TranscodeType> g(Class<?> resourceClass) {
    return (ImageRequestBuilder<TranscodeType>) super.g(resourceClass);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> h(zb.a_2 transition) {
    return (ImageRequestBuilder<TranscodeType>) super.h(transition);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> j(
      com.bumptech.glide.load.resource.bitmap.l_2 transformation) {
    return (ImageRequestBuilder<TranscodeType>) super.j(transformation);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> k(Drawable placeholder) {
    return (ImageRequestBuilder<TranscodeType>) super.k(placeholder);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> z0(Object model) {
    // Any model object is accepted here; A0 is the overload for String models.
    return (ImageRequestBuilder<TranscodeType>) super.z0(model);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> A0(String model) {
    return (ImageRequestBuilder<TranscodeType>) super.A0(model);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> S() {
    return (ImageRequestBuilder<TranscodeType>) super.S();
  }

  @Override
  public ImageRequestBuilder<TranscodeType> T() {
    return (ImageRequestBuilder<TranscodeType>) super.T();
  }

  @Override
  public ImageRequestBuilder<TranscodeType> U() {
    return (ImageRequestBuilder<TranscodeType>) super.U();
  }

  @Override
  public ImageRequestBuilder<TranscodeType> X(int width, int height) {
    // Width and height are passed through unchanged; any range checks happen in the base builder.
    return (ImageRequestBuilder<TranscodeType>) super.X(width, height);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> Y(int size) {
    return (ImageRequestBuilder<TranscodeType>) super.Y(size);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> Z(com.bumptech.glide.h_2 priority) {
    return (ImageRequestBuilder<TranscodeType>) super.Z(priority);
  }

  @Override
  public <Y> ImageRequestBuilder<TranscodeType> d0(xb.f_2<Y> option, Y value) {
    return (ImageRequestBuilder<TranscodeType>) super.d0(option, value);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> e0(xb.e_2 strategy) {
    return (ImageRequestBuilder<TranscodeType>) super.e0(strategy);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> f0(float multiplier) {
    return (ImageRequestBuilder<TranscodeType>) super.f0(multiplier);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> g0(boolean flag) {
    return (ImageRequestBuilder<TranscodeType>) super.g0(flag);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> j0(xb.k_2<Bitmap> transformation) {
    return (ImageRequestBuilder<TranscodeType>) super.j0(transformation);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> D0(m_2<?, ? super TranscodeType> transitionOptions) {
    return (ImageRequestBuilder<TranscodeType>) super.D0(transitionOptions);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> l0(boolean flag) {
    return (ImageRequestBuilder<TranscodeType>) super.l0(flag);
  }
}
