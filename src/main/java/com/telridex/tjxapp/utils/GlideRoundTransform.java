package com.telridex.tjxapp.utils;

import android.content.Context;

/**
 * Rounds all four corners by radiusDp (GlideCustomRoundTransform with CornerType.ALL).
 */
public class GlideRoundTransform extends GlideCustomRoundTransform {

    public GlideRoundTransform(Context context, int radiusDp) {
        super(context, CornerType.ALL, radiusDp);
    }
}
