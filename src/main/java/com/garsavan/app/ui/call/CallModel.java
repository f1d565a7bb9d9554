/*
 * Serves the call screen's peer lookup by asking the shared UserRepository for the user with the
 * given cube id.
 */
package com.garsavan.app.ui.call;

import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.repository.UserRepository;

import rx.Observable;

public class CallModel implements CallContract.Model {

    @Override
    public Observable<UserEntity> queryCallUser(String cube) {
        return UserRepository.getInstance().queryByUserCube(cube);
    }
}
