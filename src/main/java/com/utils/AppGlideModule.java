package com.utils;

import com.bumptech.glide.annotation.GlideModule;

/**
 * The app's Glide module: Glide's compiler generates GlideApp from it.
 */
@GlideModule
public final class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
