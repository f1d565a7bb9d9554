package com.garsavan.app.ui.share.local;

/**
 * Empty Model implementation that SelectedShareUsersActivity names as its model type.
 */
public class ShareFileToRalverelModel implements ShareFileToRalverelContract.Model {
}
