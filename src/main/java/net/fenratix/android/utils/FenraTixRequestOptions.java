package net.fenratix.android.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import nc.BaseRequestOptions;
import nc.RequestOptions;

import xb.Key;
import xb.Option;
import xb.Transformation;

import zb.DiskCacheStrategy;

/**
 * Overrides the chainable Glide options so each call returns FenraTixRequestOptions rather than the
 * base type. The casts rely on the base methods returning this or a clone of this class.
 */
public final class FenraTixRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public FenraTixRequestOptions override(final int width, final int height) {
        return (FenraTixRequestOptions) super.override(width, height);
    }

    @Override
    public FenraTixRequestOptions Y(final int value) {
        return (FenraTixRequestOptions) super.Y(value);
    }

    @Override
    public FenraTixRequestOptions priority(final Priority priority) {
        return (FenraTixRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> FenraTixRequestOptions set(Option<Y> option, Y value) {
        return (FenraTixRequestOptions) super.set(option, value);
    }

    @Override
    public FenraTixRequestOptions signature(final Key signature) {
        return (FenraTixRequestOptions) super.signature(signature);
    }

    @Override
    public FenraTixRequestOptions sizeMultiplier(final float sizeMultiplier) {
        return (FenraTixRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public FenraTixRequestOptions g0(final boolean value) {
        return (FenraTixRequestOptions) super.g0(value);
    }

    @Override
    public FenraTixRequestOptions j0(final Transformation<Bitmap> transformation) {
        return (FenraTixRequestOptions) super.j0(transformation);
    }

    @Override
    public FenraTixRequestOptions l0(final boolean value) {
        return (FenraTixRequestOptions) super.l0(value);
    }

    @Override
    public FenraTixRequestOptions apply(final BaseRequestOptions<?> other) {
        return (FenraTixRequestOptions) super.apply(other);
    }

    @Override
    public FenraTixRequestOptions c() {
        return (FenraTixRequestOptions) super.c();
    }

    /**
     * The cast holds because the base clone keeps the runtime class.
     */
    @Override
    public FenraTixRequestOptions clone() {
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
    public FenraTixRequestOptions k(Drawable drawable) {
        return (FenraTixRequestOptions) super.k(drawable);
    }

    @Override
    public FenraTixRequestOptions R() {
        return (FenraTixRequestOptions) super.R();
    }

    @Override
    public FenraTixRequestOptions S() {
        return (FenraTixRequestOptions) super.S();
    }

    @Override
    public FenraTixRequestOptions T() {
        return (FenraTixRequestOptions) super.T();
    }

    @Override
    public FenraTixRequestOptions U() {
        return (FenraTixRequestOptions) super.U();
    }
}
