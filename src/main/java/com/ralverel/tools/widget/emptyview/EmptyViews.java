/*
 * ConfigBuilder.with(context) returns a new EmptyView.Builder from Builder.with; nothing is
 * stored, so each call yields an independent builder.
 */
package com.ralverel.tools.widget.emptyview;

import android.content.Context;

import com.ralverel.tools.widget.empty.EmptyView;

/**
 * EmptyView.Builder under the names some callers use.
 */
public class EmptyViews {

    public static class ConfigBuilder {
        public static EmptyView.Builder with(Context context) {
            return EmptyView.Builder.with(context);
        }
    }
}
