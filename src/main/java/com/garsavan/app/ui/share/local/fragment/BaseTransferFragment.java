/*
 * Base for the selection list fragments: it holds a provider that subclasses use to read the
 * shared selection map and report changes to it. The provider is set from outside and can be
 * cleared to null.
 */
package com.garsavan.app.ui.share.local.fragment;

import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.ui.share.local.fragment.ife.ISelectedMapProvider;

public abstract class BaseTransferFragment extends BaseFragment {
    protected ISelectedMapProvider mSelectMapProvider;

    public void removeISelectMapProvider(ISelectedMapProvider selectMapProvider) {
        if (mSelectMapProvider != null){
            mSelectMapProvider = null;
        }
    }

    public void setISelectMapProvider(ISelectedMapProvider selectMapProvider) {
        this.mSelectMapProvider = selectMapProvider;
    }
}
