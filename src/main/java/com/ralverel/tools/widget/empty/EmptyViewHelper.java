/*
 * Offers two more entry points, EmptyViewHelper.EmptyView.with and
 * EmptyViewHelper.ConfigBuilder.with, and each returns a new EmptyView.Builder for the context.
 * The nested class is itself named EmptyView and hides the outer EmptyView here, so the builder is
 * reached by its full package name.
 */
package com.ralverel.tools.widget.empty;

import android.content.Context;

/**
 * EmptyView.Builder under the names some callers use.
 */
public class EmptyViewHelper {

    public static class EmptyView {
        public static com.ralverel.tools.widget.empty.EmptyView.Builder with(Context context) {
            return com.ralverel.tools.widget.empty.EmptyView.Builder.with(context);
        }
    }

    public static class ConfigBuilder {
        public static com.ralverel.tools.widget.empty.EmptyView.Builder with(Context context) {
            return com.ralverel.tools.widget.empty.EmptyView.Builder.with(context);
        }
    }
}
