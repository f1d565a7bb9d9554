package com.garsavan.app.ui.share.local;

/**
 * Presenter whose onStart does nothing; SelectedShareUsersActivity names it as its presenter type.
 */
public class ShareFileToRalverelPresenter extends ShareFileToRalverelContract.Presenter {
    @Override
    public void onStart() {

    }
}
