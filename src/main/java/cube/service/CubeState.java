/*
 * Engine lifecycle states returned by CubeEngine.getCubeEngineState.
 */
package cube.service;

public enum CubeState {

    NORMAL,

    START,

    READY,

    WORKING,

    STOP,

    ;
}
