/*
 * Callback contract for an instruction service: one method reports the result of an instruction
 * this node sent, and the other delivers an instruction this node received.
 */
package cube.service.instruction;

public interface InstructionListener {

    /**
     * 获取到指令发送结果。
     *
     * @param result
     */
    public void onInstructionResponded(InstructionRequestedResult result);

    /**
     * 节点收到一条指令。
     *
     * @param instruction
     */
    public void onInstructionRequested(Instruction instruction);
}
