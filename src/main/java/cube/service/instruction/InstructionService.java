/*
 * Contract for sending instructions to a terminal and registering listeners that hear about sent
 * results and received instructions.
 */
package cube.service.instruction;

import cube.service.DeviceInfo;

public interface InstructionService {

    /**
     * Listeners added here are the ones whose InstructionListener callbacks receive outcomes and
     * incoming instructions.
     */
    public void addInstructionListener(InstructionListener listener);

    public void removeInstructionListener(InstructionListener listener);

    /**
     * 向指定终端发送指令。
     *
     * @param device
     * @param instruction
     */
    public void exeInstruction(DeviceInfo device, Instruction instruction);

    /**
     * 向指定终端发送指令。
     *
     * @param target
     * @param instruction
     */
    public void exeInstruction(String target, Instruction instruction);
}
