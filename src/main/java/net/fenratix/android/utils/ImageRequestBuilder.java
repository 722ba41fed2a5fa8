/*
 * Narrows the return type of Glide's builder calls so a chain of configuration keeps this builder
 * type. Each override forwards to RequestBuilder and casts the result. The cast holds because
 * Glide returns the same builder, or from clone a copy made by Object.clone, so the runtime class
 * stays ImageRequestBuilder. Instances come from ImageRequestManager.as, so a chain such as
 * load(url).override(100).optionalCircleCrop() stays typed to the end.
 */
package net.fenratix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType>
    implements Cloneable {


  /**
   * Package-private so builders are made by the manager in this package, which passes its glide,
   * itself and its context; transcodeClass fixes the resource type each load produces, such as
   * Bitmap for asBitmap.
   */
  ImageRequestBuilder(Glide glide, RequestManager requestManager,
      Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
    return (ImageRequestBuilder<TranscodeType>) super.listener(listener);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
    return (ImageRequestBuilder<TranscodeType>) super.apply(requestOptions);
  }

  /**
   * Returns a separate builder so a shared base request can be branched, for example one copy
   * given override(100) and another override(200), without either change reaching the other.
   */
  @Override
  public ImageRequestBuilder<TranscodeType> clone() {
    return (ImageRequestBuilder<TranscodeType>) super.clone();
  }

  @Override
  public ImageRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
    return (ImageRequestBuilder<TranscodeType>) super.decode(resourceClass);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy transition) {
    // The strategy decides whether the source data, the decoded resource, both or neither are
    // written to Glide's disk cache.
    return (ImageRequestBuilder<TranscodeType>) super.diskCacheStrategy(transition);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> downsample(
      DownsampleStrategy transformation) {
    return (ImageRequestBuilder<TranscodeType>) super.downsample(transformation);
  }

  /**
   * The drawable is shown in place of the image when the load fails.
   */
  @Override
  public ImageRequestBuilder<TranscodeType> error(Drawable placeholder) {
    return (ImageRequestBuilder<TranscodeType>) super.error(placeholder);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> load(Object model) {
    // Any model object is accepted here; load(String) is the overload for String models.
    return (ImageRequestBuilder<TranscodeType>) super.load(model);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> load(String model) {
    return (ImageRequestBuilder<TranscodeType>) super.load(model);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> optionalCenterInside() {
    return (ImageRequestBuilder<TranscodeType>) super.optionalCenterInside();
  }

  @Override
  public ImageRequestBuilder<TranscodeType> optionalCircleCrop() {
    return (ImageRequestBuilder<TranscodeType>) super.optionalCircleCrop();
  }

  @Override
  public ImageRequestBuilder<TranscodeType> optionalFitCenter() {
    return (ImageRequestBuilder<TranscodeType>) super.optionalFitCenter();
  }

  @Override
  public ImageRequestBuilder<TranscodeType> override(int width, int height) {
    return (ImageRequestBuilder<TranscodeType>) super.override(width, height);
  }

  /**
   * One size sets both dimensions, so override(100) asks for the same 100 by 100 pixel target as
   * override(100, 100).
   */
  @Override
  public ImageRequestBuilder<TranscodeType> override(int size) {
    return (ImageRequestBuilder<TranscodeType>) super.override(size);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> priority(Priority priority) {
    return (ImageRequestBuilder<TranscodeType>) super.priority(priority);
  }

  @Override
  public <Y> ImageRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
    // The type parameter Y ties the value to the option's declared type, so a value of the wrong
    // type does not compile.
    return (ImageRequestBuilder<TranscodeType>) super.set(option, value);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> signature(Key strategy) {
    return (ImageRequestBuilder<TranscodeType>) super.signature(strategy);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> sizeMultiplier(float multiplier) {
    // Scales the target size; with 0.5 a 200 by 200 pixel target loads at 100 by 100. Glide
    // rejects multipliers outside 0 to 1.
    return (ImageRequestBuilder<TranscodeType>) super.sizeMultiplier(multiplier);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
    // True keeps the result out of the in-memory cache only; disk caching is still governed by
    // diskCacheStrategy.
    return (ImageRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
    return (ImageRequestBuilder<TranscodeType>) super.transform(transformation);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    // The bound ? super TranscodeType lets transition options written for a supertype of the
    // resource serve this builder.
    return (ImageRequestBuilder<TranscodeType>) super.transition(transitionOptions);
  }

  @Override
  public ImageRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
    return (ImageRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
  }
}
