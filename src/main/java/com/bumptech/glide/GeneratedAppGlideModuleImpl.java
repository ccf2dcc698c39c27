/*
 * Forwards every configuration call Glide makes to one MainGlideModule, created when Glide
 * constructs this class, so options, registered components and the manifest-parsing choice all
 * come from that module. Request managers come from the GlideRequests constructor reference.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.lanvino.common.modules.glide.GlideRequests;
import com.lanvino.common.modules.glide.MainGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module glue, in the form Glide's annotation processor writes it: Glide loads it
 * by this name, applies MainGlideModule and makes its request managers as GlideRequests.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
	private final MainGlideModule appGlideModule;

	public GeneratedAppGlideModuleImpl(Context context) {
		appGlideModule = new MainGlideModule();
	}

	@Override
	public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
		appGlideModule.applyOptions(context, builder);
	}

	@Override
	public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
		appGlideModule.registerComponents(context, glide, registry);
	}

	@Override
	public boolean isManifestParsingEnabled() {
		return appGlideModule.isManifestParsingEnabled();
	}

	@NonNull
	@Override
	Set<Class<?>> getExcludedModuleClasses() {
		// An empty set means Glide drops none of the modules it finds.
		return Collections.emptySet();
	}

	@NonNull
	@Override
	RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
		// The constructor reference fits the factory interface, so every request manager Glide
		// builds is a GlideRequests.
		return GlideRequests::new;
	}
}
