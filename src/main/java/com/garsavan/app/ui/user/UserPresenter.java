/*
 * Concrete presenter for the user screen that inherits UserContract.Presenter unchanged.
 */
package com.garsavan.app.ui.user;

public class UserPresenter extends UserContract.Presenter {
}
