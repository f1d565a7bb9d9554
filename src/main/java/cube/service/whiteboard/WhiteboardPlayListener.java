package cube.service.whiteboard;

/**
 * Listener for playing back a whiteboard clip.
 */
public interface WhiteboardPlayListener {
}
