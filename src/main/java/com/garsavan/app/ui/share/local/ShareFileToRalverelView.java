package com.garsavan.app.ui.share.local;

/**
 * Empty implementation of the contract's View interface that adds no behavior.
 */
public class ShareFileToRalverelView implements ShareFileToRalverelContract.View {
}
