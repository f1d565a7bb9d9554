/*
 * Model for the user screen; it holds no state and no logic.
 */
package com.garsavan.app.ui.user;

public class UserModel implements UserContract.Model {

    public UserModel() {
    }
}
