/*
 * Declares an AppGlideModule subclass that adds no options of its own.
 */
package com.lanvino.common.modules.glide

import com.bumptech.glide.module.AppGlideModule

class MainGlideModule : AppGlideModule()
