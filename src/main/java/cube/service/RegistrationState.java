/*
 * Registration states held by Session, in the same order as the CubeSipCore.RegistrationState
 * codes 0 to 4.
 */
package cube.service;

public enum RegistrationState {

    RegistrationNone,

    RegistrationProgress,

    RegistrationSucceed,

    RegistrationCleared,

    RegistrationFailed
}
