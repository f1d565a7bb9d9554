package cube.service.call;

import java.io.Serializable;

/**
 * A party identified by its Cube ID: base of call peers, message senders and receivers.
 */
public class Peer implements Serializable, Cloneable {

    private static final long serialVersionUID = 4181617512718924906L;

    private String cubeId;

    public Peer() {
    }

    public Peer(String cubeId) {
        this.cubeId = cubeId;
    }

    public String getCubeId() {
        return this.cubeId;
    }

    public void setCubeId(String cubeId) {
        this.cubeId = cubeId;
    }
}
