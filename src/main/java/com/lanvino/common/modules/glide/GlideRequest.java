/*
 * Narrows Glide's RequestBuilder to the app's own type, so chained calls keep it; the constructor
 * only passes its arguments on.
 */
package com.lanvino.common.modules.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The app's request builder type, made by {@link GlideRequests}; it adds no options of its own.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

	/**
	 * Package-private, so only classes in this package, GlideRequests among them, can create
	 * instances.
	 */
	GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
				 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
		super(glide, requestManager, transcodeClass, context);
	}
}
