package cube.service.instruction;

/**
 * Result of an instruction sent to another endpoint.
 */
public class InstructionRequestedResult {
}
