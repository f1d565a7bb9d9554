package cube.core;

/**
 * Call life cycle phase.
 */
public enum CallPhase {

    /**
     * None, idle state.
     */
    None,

    /**
     * Invite state.
     */
    Invite,

    /**
     * Ringing state.
     */
    Ringing,

    /**
     * Incall state.
     */
    Incall,

    /**
     * Ended state.
     */
    End
}
