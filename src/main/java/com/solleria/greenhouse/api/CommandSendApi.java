/*
 * Sends mesh commands. Ping requests go out at once through DataModelApi and are recorded by mesh
 * request id. Every other command is wrapped in a CommandLog and appended to the shared
 * CommonTask.commandSendingQueue, unless an equivalent entry is already queued or pending. Before
 * appending, a recent matching entry for the same device is removed from the sending queue, and
 * repeated removals are reported to the observer.
 */
package com.solleria.greenhouse.api;

import com.csr.mesh.DataModelApi;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.enums.CommandId;
import com.solleria.greenhouse.enums.ModelType;
import com.solleria.greenhouse.interfaces.Observer;
import com.solleria.greenhouse.mesh.MeshCommandSender;
import com.solleria.greenhouse.repositories.CommandLogRepository;
import com.solleria.greenhouse.utils.CommandLog;

import java.util.Arrays;
import java.util.Iterator;

public final class CommandSendApi {
    private Observer observer;

    private boolean commandInqueue;
    private final int SANE_USER_COMMAND_SEND_DELAY = CommonTask.COMMAND_SEND_DELAY_DEFAULT;
    private final int INSANE_USER_COMMAND_COUNT_LIMIT = 5;
    private int insaneUserCommandCount = 0;

    public CommandSendApi(Observer observer) {
        this.observer = observer;
    }

    /**
     * Non-ping data needs at least nine values; data[8] is returned as the request id, and in
     * arrays from CommandConstructorApi that slot holds the checksum.
     */
    public int sendCommand(int deviceId, int[] data) {
        int meshReqId;
        commandInqueue = false;
        if (data[1] == CommandId.DEVICE_PING_REQUEST_COMMAND_ID.getCommandId()) {
            byte[] byteData = {(byte) data[0], (byte) data[1], (byte) data[2], (byte) data[3],
                    (byte) data[4], (byte) data[5], (byte) data[6], (byte) 0xff};

            meshReqId = DataModelApi.sendData(deviceId, byteData, true);
            // Mutates the caller's array so that the logged data matches the 0xFF sent in place of
            // byte 7.
            data[7] = 0xff;
            CommandLogRepository commandLogRepository = new CommandLogRepository();
            commandLogRepository.setSentDataByMeshId(deviceId, data[1], meshReqId, data);
            CustomLog.print("nextDeviceId switchcase send " + deviceId + " " + meshReqId + " data " + Arrays.toString(data));
        } else {
            byte[] byteData = {(byte) data[0], (byte) data[1], (byte) data[2], (byte) data[3],
                    (byte) data[4], (byte) data[5], (byte) data[6], (byte) data[7], (byte) data[8], (byte) 0xff};
            int meshRequestId = data[8];
            meshReqId = meshRequestId;

            CommandLog commandLog = MeshCommandSender.getCommandLog(deviceId, data, true, meshRequestId, ModelType.DATA_MODEL);

            Iterator itr0 = CommonTask.commandSendingQueue.iterator();

            commandInqueue = isTheCommandInQueue(commandLog, itr0);

            if (!commandInqueue) {
                Iterator itr1 = CommonTask.commandSendingQueue.iterator();

                // itr1.remove() deletes the entry isUserInsane stopped on, because its loop breaks
                // right after next() returned it; the new command is still added below, so it
                // replaces the older one.
                if (isUserInsane(commandLog, itr1)) {
                    itr1.remove();
                    insaneUserCommandCount++;
                    // The observer fires on the sixth removal and the count then restarts at zero;
                    // nothing else resets it.
                    if (insaneUserCommandCount > INSANE_USER_COMMAND_COUNT_LIMIT) {
                        observer.onUpdate(true);
                        insaneUserCommandCount = 0;
                    }
                }
            }

            if (!commandInqueue) {
                Iterator itr2 = CommonTask.pendingCommandList.iterator();
                commandInqueue = isTheCommandInQueue(commandLog, itr2);
            }

            if (!commandInqueue) {
                CommonTask.commandSendingQueue.add(commandLog);
            }
        }
        CustomLog.print("switchcase send " + deviceId + " " + meshReqId + " data " + Arrays.toString(data));
        return meshReqId;
    }

    /**
     * Consumes the iterator and returns true at the first entry for the same device where both
     * entries are stream-feedback commands or both are current-load-status commands.
     */
    public boolean isTheCommandInQueue(CommandLog commandLog, Iterator itr) {
        boolean bool = false;
        while (itr.hasNext()) {
            CommandLog cmdItr = (CommandLog) itr.next();
            if (commandLog.getDeviceId() == cmdItr.getDeviceId()) {
                if ((commandLog.isStreamFeedbackFlag() && cmdItr.isStreamFeedbackFlag())
                        || (commandLog.getCurrentLoadStatusCommand() && cmdItr.getCurrentLoadStatusCommand())) {
                    bool = true;
                    CustomLog.print("vcf mkmk ");
                    break;
                }
            }
        }
        return bool;
    }

    public boolean isUserInsane(CommandLog commandLog, Iterator itr) {
        boolean userInsane = false;

        CustomLog.logE("isUserInsane command received", commandLog.toString());

        while (itr.hasNext()) {
            CommandLog cmdInItr = (CommandLog) itr.next();
            if (isSameDeviceAndSameCommandAndSameChannel(commandLog, cmdInItr)) {
                userInsane = true;
                CustomLog.logE("isUserInsane remove", cmdInItr.toString());
                break;
            }
        }
        return userInsane;
    }

    private boolean isSameDeviceAndSameCommandAndSameChannel(CommandLog commandLog, CommandLog cmdInItr) {
        // Matches on device, on a timestamp gap below SANE_USER_COMMAND_SEND_DELAY, and on bit 7
        // of value 2 being the same in both; the new value must have bit 7 clear, so channels 3
        // and 5 match but 0x83 never does. Command ids are not compared.
        return (commandLog.getDeviceId() == cmdInItr.getDeviceId()
                && (commandLog.getSendingTimeStamp() - cmdInItr.getSendingTimeStamp() < SANE_USER_COMMAND_SEND_DELAY)
                && ((commandLog.getCommandData()[2] & 0b10000000) == (cmdInItr.getCommandData()[2] & 0b10000000))
                && (commandLog.getCommandData()[2] & 0b11111111) <= 127);

    }
}
