/*
 * Lets Glide request options be chained while keeping this type, so a chain such as
 * centerCrop().override(200) can go on to use it as FenraTixRequestOptions. Each method only
 * delegates to RequestOptions and casts the result. The class is final and has no fields of its
 * own, so the base class holds all option state.
 */
package net.fenratix.android.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Overrides the chainable Glide options so each call returns FenraTixRequestOptions rather than the
 * base type. The casts rely on the base methods returning this or a clone of this class.
 */
public final class FenraTixRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public FenraTixRequestOptions override(final int width, final int height) {
        // Sets the size in pixels to load the resource at, instead of the target view's size.
        return (FenraTixRequestOptions) super.override(width, height);
    }

    @Override
    public FenraTixRequestOptions override(final int value) {
        // One value for both sides: override(200) is the same as override(200, 200).
        return (FenraTixRequestOptions) super.override(value);
    }

    @Override
    public FenraTixRequestOptions priority(final Priority priority) {
        return (FenraTixRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> FenraTixRequestOptions set(Option<Y> option, Y value) {
        // Generic option setter; the signature makes the value's type match the Option's type
        // parameter at compile time.
        return (FenraTixRequestOptions) super.set(option, value);
    }

    @Override
    public FenraTixRequestOptions signature(final Key signature) {
        return (FenraTixRequestOptions) super.signature(signature);
    }

    @Override
    public FenraTixRequestOptions sizeMultiplier(final float sizeMultiplier) {
        // Glide accepts only values from 0 to 1 here and loads the image at that fraction of the
        // target size.
        return (FenraTixRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public FenraTixRequestOptions skipMemoryCache(final boolean value) {
        return (FenraTixRequestOptions) super.skipMemoryCache(value);
    }

    @Override
    public FenraTixRequestOptions transform(final Transformation<Bitmap> transformation) {
        return (FenraTixRequestOptions) super.transform(transformation);
    }

    @Override
    public FenraTixRequestOptions useAnimationPool(final boolean value) {
        return (FenraTixRequestOptions) super.useAnimationPool(value);
    }

    @Override
    public FenraTixRequestOptions apply(final BaseRequestOptions<?> other) {
        // Merges the other options into these, with the values set on the other taking priority.
        return (FenraTixRequestOptions) super.apply(other);
    }

    @Override
    public FenraTixRequestOptions centerCrop() {
        return (FenraTixRequestOptions) super.centerCrop();
    }

    @Override
    public FenraTixRequestOptions clone() {
        // Copies all option state through the base clone, so changes to the copy leave this object
        // unchanged.
        return (FenraTixRequestOptions) super.clone();
    }

    @Override
    public FenraTixRequestOptions decode(Class<?> value) {
        return (FenraTixRequestOptions) super.decode(value);
    }

    @Override
    public FenraTixRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (FenraTixRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public FenraTixRequestOptions downsample(DownsampleStrategy strategy) {
        return (FenraTixRequestOptions) super.downsample(strategy);
    }

    @Override
    public FenraTixRequestOptions error(Drawable drawable) {
        return (FenraTixRequestOptions) super.error(drawable);
    }

    @Override
    public FenraTixRequestOptions optionalCenterCrop() {
        // The optional variants skip the transformation for resource types it can't be applied to,
        // instead of failing the load.
        return (FenraTixRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public FenraTixRequestOptions optionalCenterInside() {
        return (FenraTixRequestOptions) super.optionalCenterInside();
    }

    @Override
    public FenraTixRequestOptions optionalCircleCrop() {
        return (FenraTixRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public FenraTixRequestOptions optionalFitCenter() {
        return (FenraTixRequestOptions) super.optionalFitCenter();
    }
}
