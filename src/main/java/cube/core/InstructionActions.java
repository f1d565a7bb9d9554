/*
 * Names the instruction cellet and its action strings, each request paired with a reply name
 * ending in "-ack".
 */
package cube.core;

/**
 * 同步指令。
 */
public class InstructionActions {

	public static final String CUBE_INSTRUCTION = "CubeInstruction";

	/**
	 * Protected, so these names are reachable only within cube.core and from subclasses.
	 */
	protected static final String TIME = "time";
	protected static final String TIME_ACK = "time-ack";
	protected static final String PREPARE = "prepare";
	protected static final String PREPARE_ACK = "prepare-ack";
	protected static final String GO = "go";
	protected static final String GO_ACK = "go-ack";
	protected static final String FEEDBACK = "feedback";
	protected static final String FEEDBACK_ACK = "feedback-ack";
	protected static final String LAST = "last";
	protected static final String LAST_ACK = "last-ack";

}
