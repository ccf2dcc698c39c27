/*
 * Every builder this manager starts comes from its as override, which returns a GlideRequest. The
 * other overrides only narrow return types, relying on the superclass to build asBitmap,
 * asDrawable and load on top of as.
 */
package com.lanvino.common.modules.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;
import java.net.URL;

/**
 * The app's request manager: every request it starts is a {@link GlideRequest}. Glide makes one
 * per context through the factory the app's generated Glide module hands it.
 */
public class GlideRequests extends RequestManager {

	public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
						 @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
		// Passes every argument to RequestManager unchanged.
		super(glide, lifecycle, treeNode, context);
	}

	@NonNull
	@Override
	public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
		return new GlideRequest<>(glide, this, resourceClass, context);
	}

	@NonNull
	@Override
	public GlideRequest<Bitmap> asBitmap() {
		// The superclass gets this builder from as(Bitmap.class), so it is always a GlideRequest.
		return (GlideRequest<Bitmap>) super.asBitmap();
	}

	@NonNull
	@Override
	public GlideRequest<Drawable> asDrawable() {
		return (GlideRequest<Drawable>) super.asDrawable();
	}

	/**
	 * Each load overload starts from asDrawable and then sets the model, so every result has
	 * Drawable as its type and stays a GlideRequest.
	 */
	@NonNull
	@Override
	public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
		return (GlideRequest<Drawable>) super.load(bitmap);
	}

	@NonNull
	@Override
	public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
		return (GlideRequest<Drawable>) super.load(drawable);
	}

	@NonNull
	@Override
	public GlideRequest<Drawable> load(@Nullable String string) {
		return (GlideRequest<Drawable>) super.load(string);
	}

	@NonNull
	@Override
	public GlideRequest<Drawable> load(@Nullable Uri uri) {
		return (GlideRequest<Drawable>) super.load(uri);
	}

	@NonNull
	@Override
	public GlideRequest<Drawable> load(@Nullable File file) {
		return (GlideRequest<Drawable>) super.load(file);
	}

	@NonNull
	@Override
	public GlideRequest<Drawable> load(@Nullable Integer id) {
		return (GlideRequest<Drawable>) super.load(id);
	}

	@NonNull
	@Override
	public GlideRequest<Drawable> load(@Nullable URL url) {
		return (GlideRequest<Drawable>) super.load(url);
	}

	@NonNull
	@Override
	public GlideRequest<Drawable> load(@Nullable byte[] bytes) {
		return (GlideRequest<Drawable>) super.load(bytes);
	}

	@NonNull
	@Override
	public GlideRequest<Drawable> load(@Nullable Object o) {
		// Takes any model type Glide has a loader for; the result is still a Drawable request.
		return (GlideRequest<Drawable>) super.load(o);
	}
}
