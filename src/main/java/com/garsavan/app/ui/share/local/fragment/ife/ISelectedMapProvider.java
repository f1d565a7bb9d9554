/*
 * Contract for the owner of the shared map from cube id to name, with a change callback.
 */
package com.garsavan.app.ui.share.local.fragment.ife;

import java.util.Map;

public interface ISelectedMapProvider {
    Map<String, String> getSelectedCubeMap();

    void onSelectedCubeMapChanged();
}
