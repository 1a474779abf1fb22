/*
 * Subclass of Glide's RequestBuilder that re-declares the chainable builder methods so each
 * returns AppRequestBuilder instead of the base type, letting a call chain keep this class's
 * static type to the end. All overrides except getDownloadOnlyRequest only call the inherited
 * method and cast its result, adding no behaviour, so load, option, thumbnail, error and listener
 * semantics are Glide's own. The casts succeed only while the inherited method returns this
 * builder or a copy made through clone, because clone keeps the runtime class.
 * getDownloadOnlyRequest is the one override that builds a new instance, typed to File.
 */
package com.bralazo.color.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * 统一使用 Glide 加载图片的入口
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Creates a fresh builder bound to the given Glide instance and request manager;
     * transcodeClass fixes the resource type the finished request delivers, such as Drawable or
     * Bitmap.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Copies the settings of other into a builder for a new transcode class;
     * getDownloadOnlyRequest uses it to turn this builder into a File request.
     */
    AppRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Each load overload records the model Glide will fetch and returns the builder; a later load
     * call replaces the earlier model rather than adding a second one.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (AppRequestBuilder) super.load(bitmap);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Drawable drawable) {
        return (AppRequestBuilder) super.load(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Uri uri) {
        return (AppRequestBuilder) super.load(uri);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(File file) {
        return (AppRequestBuilder) super.load(file);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (AppRequestBuilder) super.load(resourceId);
    }

    /**
     * Accepts any model type; Glide picks a loader from the model's runtime class, so an
     * unsupported type shows up as a failed load when the request runs, not here.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String string) {
        return (AppRequestBuilder) super.load(string);
    }

    @Override
    @Deprecated
    public AppRequestBuilder<TranscodeType> load(URL url) {
        return (AppRequestBuilder) super.load(url);
    }

    /**
     * Glide's byte-array load also turns off disk caching and skips the memory cache, unless those
     * options were already set on this builder.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(byte[] model) {
        return (AppRequestBuilder) super.load(model);
    }

    /**
     * With true, the request is served only from memory or disk cache and fails instead of
     * fetching the source.
     */
    @Override
    public AppRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (AppRequestBuilder) super.onlyRetrieveFromCache(flag);
    }

    /**
     * The optional variants apply their transformation where the decoded resource type supports it
     * and skip it otherwise, while the plain forms such as centerCrop throw for an unsupported
     * type.
     */
    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (AppRequestBuilder) super.optionalCircleCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder) super.optionalFitCenter();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalTransform(Transformation<Bitmap> transformation) {
        return (AppRequestBuilder) super.optionalTransform(transformation);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> optionalTransform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (AppRequestBuilder) super.optionalTransform(resourceClass, transformation);
    }

    /**
     * Sets target width and height both to size, so Glide ignores the view's measured size;
     * override(200) decodes for a 200 by 200 target.
     */
    @Override
    public AppRequestBuilder<TranscodeType> override(int size) {
        return (AppRequestBuilder) super.override(size);
    }

    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppRequestBuilder) super.override(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (AppRequestBuilder) super.placeholder(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (AppRequestBuilder) super.placeholder(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder) super.priority(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (AppRequestBuilder) super.set(option, value);
    }

    /**
     * The key is mixed into the cache key, so changing it forces a fresh load of an otherwise
     * identical model.
     */
    @Override
    public AppRequestBuilder<TranscodeType> signature(Key key) {
        return (AppRequestBuilder) super.signature(key);
    }

    /**
     * Glide accepts only multipliers from 0 to 1 and throws otherwise; 0.5 loads at half the
     * target width and height.
     */
    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (AppRequestBuilder) super.skipMemoryCache(skip);
    }

    @Override
    public AppRequestBuilder<TranscodeType> theme(Resources.Theme theme) {
        return (AppRequestBuilder) super.theme(theme);
    }

    /**
     * Appends to the listeners already present, whereas listener near the end of the class
     * replaces them all.
     */
    @Override
    public AppRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder) super.addListener(listener);
    }

    /**
     * Starts a second, smaller load at this fraction of the target size and shows it until the
     * main request finishes; the same 0 to 1 range applies.
     */
    @Override
    public AppRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (AppRequestBuilder) super.thumbnail(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (AppRequestBuilder) super.apply(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnailRequest) {
        return (AppRequestBuilder) super.thumbnail(thumbnailRequest);
    }

    @Override
    public AppRequestBuilder<TranscodeType> centerCrop() {
        return (AppRequestBuilder) super.centerCrop();
    }

    @Override
    @SafeVarargs
    public final AppRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType>... thumbnails) {
        return (AppRequestBuilder) super.thumbnail(thumbnails);
    }

    @Override
    public AppRequestBuilder<TranscodeType> centerInside() {
        return (AppRequestBuilder) super.centerInside();
    }

    /**
     * Timeout in milliseconds, honoured by fetchers that read it, such as Glide's HTTP loader.
     */
    @Override
    public AppRequestBuilder<TranscodeType> timeout(int timeoutMs) {
        return (AppRequestBuilder) super.timeout(timeoutMs);
    }

    @Override
    public AppRequestBuilder<TranscodeType> circleCrop() {
        return (AppRequestBuilder) super.circleCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (AppRequestBuilder) super.transform(transformation);
    }

    /**
     * Returns an independent copy, so a shared base builder can be configured per use without one
     * chain changing another's request.
     */
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder) super.clone();
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> transform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (AppRequestBuilder) super.transform(resourceClass, transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (AppRequestBuilder) super.decode(resourceClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap>... transformations) {
        return (AppRequestBuilder) super.transform(transformations);
    }

    @Override
    public AppRequestBuilder<TranscodeType> disallowHardwareConfig() {
        return (AppRequestBuilder) super.disallowHardwareConfig();
    }

    /**
     * Deprecated alias of the varargs transform above.
     */
    @Override
    @Deprecated
    public AppRequestBuilder<TranscodeType> transforms(Transformation<Bitmap>... transformations) {
        return (AppRequestBuilder) super.transforms(transformations);
    }

    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestBuilder) super.diskCacheStrategy(strategy);
    }

    /**
     * Sets the animation from placeholder to loaded resource; dontAnimate below switches animation
     * off instead.
     */
    @Override
    public AppRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> options) {
        return (AppRequestBuilder) super.transition(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> dontAnimate() {
        return (AppRequestBuilder) super.dontAnimate();
    }

    @Override
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return (AppRequestBuilder) super.useAnimationPool(flag);
    }

    @Override
    public AppRequestBuilder<TranscodeType> dontTransform() {
        return (AppRequestBuilder) super.dontTransform();
    }

    @Override
    public AppRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (AppRequestBuilder) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (AppRequestBuilder) super.downsample(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> encodeFormat(Bitmap.CompressFormat format) {
        return (AppRequestBuilder) super.encodeFormat(format);
    }

    /**
     * Quality from 0 to 100, as for Bitmap.compress, used when transformed bitmaps are written to
     * the disk cache.
     */
    @Override
    public AppRequestBuilder<TranscodeType> encodeQuality(int quality) {
        return (AppRequestBuilder) super.encodeQuality(quality);
    }

    /**
     * Error images show when the load fails, fallback ones when the model is null, and
     * placeholders while loading.
     */
    @Override
    public AppRequestBuilder<TranscodeType> error(int resourceId) {
        return (AppRequestBuilder) super.error(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> error(Drawable drawable) {
        return (AppRequestBuilder) super.error(drawable);
    }

    /**
     * errorBuilder runs as a separate request only after this one fails, for example to load a
     * local or smaller copy.
     */
    @Override
    public AppRequestBuilder<TranscodeType> error(RequestBuilder<TranscodeType> errorBuilder) {
        return (AppRequestBuilder) super.error(errorBuilder);
    }

    @Override
    public AppRequestBuilder<TranscodeType> fallback(int resourceId) {
        return (AppRequestBuilder) super.fallback(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> fallback(Drawable drawable) {
        return (AppRequestBuilder) super.fallback(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> fitCenter() {
        return (AppRequestBuilder) super.fitCenter();
    }

    @Override
    public AppRequestBuilder<TranscodeType> format(DecodeFormat format) {
        return (AppRequestBuilder) super.format(format);
    }

    /**
     * Time in microseconds of the frame to decode when the model is a video.
     */
    @Override
    public AppRequestBuilder<TranscodeType> frame(long frameTimeMicros) {
        return (AppRequestBuilder) super.frame(frameTimeMicros);
    }

    /**
     * Builds a File-typed copy of this builder with Glide's download-only options; apply already
     * returns AppRequestBuilder here, so no cast is needed.
     */
    @Override
    protected AppRequestBuilder<File> getDownloadOnlyRequest() {
        return new AppRequestBuilder<>(File.class, this).apply(RequestBuilder.DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * Clears earlier listeners and installs just this one; passing null leaves no listener at all.
     */
    @Override
    public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder) super.listener(listener);
    }
}
