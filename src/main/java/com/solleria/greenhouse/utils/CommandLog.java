/*
 * Tracks one command sent to a device and the reply it gets back. It holds the command bytes, the
 * device and request ids, the send time, the retry count and the reply bytes collected so far.
 * Reply fragments are added with appendFeedbackData, which advances byteReceived within
 * maximumLength. getFeedbackData then copies the collected bytes out, sets feedbackReceived and
 * trims the internal buffer to the exact reply length. The other members are plain state that
 * callers read and write.
 */
package com.solleria.greenhouse.utils;

import com.solleria.greenhouse.enums.ModelType;

import java.util.Arrays;

public class CommandLog
{
    private int deviceId;
    private int requestId;
    /**
     * Holds 10 zero bytes until setCommandData replaces it with the caller's array, which is
     * stored by reference.
     */
    private byte[] commandData=new byte[10];
    private boolean commandSent=false;
    /**
     * Allocated at 256 bytes, but appends stop at maximumLength (128 by default), so the part
     * beyond that limit normally stays unused.
     */
    private byte[] feedBackData= new byte[256];

    public Boolean getCurrentLoadStatusCommand() {
        return isCurrentLoadStatusCommand;
    }

    public void setCurrentLoadStatusCommand(Boolean currentLoadStatusCommand) {
        isCurrentLoadStatusCommand = currentLoadStatusCommand;
    }

    /**
     * A Boolean that stays null until set, so getCurrentLoadStatusCommand can return null, and
     * unboxing that result to boolean would throw.
     */
    private Boolean isCurrentLoadStatusCommand;

    private boolean feedbackReceived=false;
    private int byteReceived=0;
    private int maximumLength =128;
    private long sendingTimeStamp=0;
    private int retryCount=0;
    private ModelType modelType;
    private boolean streamFeedbackFlag=false;
    private boolean isFeedbackExpected=true;
    private Boolean isBleCommand = false;

    public CommandLog()
    {
        deviceId=-1;
        requestId=-1;
        maximumLength = 128;

    }

    public ModelType getModelType() {
        return modelType;
    }

    public void setModelType(ModelType modelType) {
        this.modelType = modelType;
    }

    public boolean isFeedbackExpected() {
        return isFeedbackExpected;
    }

    public void setIsFeedbackExpected(boolean feedbackExpected) {
        isFeedbackExpected = feedbackExpected;
    }

    public Boolean getIsBleCommand() {
        return isBleCommand;
    }

    public void setIsBleCommand(Boolean bleCommand) {
        isBleCommand = bleCommand;
    }

    public void setFeedbackAndModelType(ModelType modelType)
    {
        int requestId=commandData[1]& 0xff;
        this.modelType=modelType;

    }
    public int getCmd(byte[] cmdWord)
    {
        byte[] data=this.commandData.clone();
        return requestId;

    }

    /**
     * Copies len bytes from the start of feedBackData into this buffer at pos and adds len to
     * byteReceived, but only when the new total stays within maximumLength; otherwise nothing
     * changes. For example, with maximumLength 128 and byteReceived 120, a 10-byte fragment would
     * make 130, so it is dropped and 120 is returned.
     */
    public int appendFeedbackData(byte[] feedBackData, int pos, int len)
    {

        if(byteReceived+len<= maximumLength)
        {
            System.arraycopy(feedBackData,0,this.feedBackData,pos,len);

            byteReceived+=len;

        }

        return byteReceived;
    }
    /**
     * Copies the first byteReceived bytes into the caller's array, which must be at least that
     * long, and returns that count. With nothing received, it returns 0 and leaves
     * feedbackReceived unchanged.
     */
    public int getFeedbackData(byte[] feedBackData)
    {
        int returnedLength=byteReceived;
        if(byteReceived!=0)
        {
            for(int i=0;i<returnedLength;i++)
            {
                feedBackData[i]=this.feedBackData[i];
            }
            this.feedbackReceived=true;

            // Replaces the buffer with one exactly byteReceived long. For example, fragments of 4
            // and 6 bytes leave a 10-byte array, so getFeedBackData afterwards returns only the
            // reply bytes.
            this.feedBackData=new byte[returnedLength];
            for(int i=0;i<returnedLength;i++)
            {
                this.feedBackData[i]=feedBackData[i];
            }

        }
        return returnedLength;

    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public byte[] getCommandData() {
        return commandData;
    }

    public void setCommandData(byte[] commandData) {
        this.commandData = commandData;
    }

    public boolean isCommandSent() {
        return commandSent;
    }

    public void setCommandSent(boolean commandSent) {
        this.commandSent = commandSent;
    }

    public byte[] getFeedBackData() {
        return feedBackData;
    }

    public void setFeedBackData(byte[] feedBackData) {
        this.feedBackData = feedBackData;
    }

    public boolean isFeedbackReceived() {
        return feedbackReceived;
    }

    public void setFeedbackReceived(boolean feedbackReceived) {
        this.feedbackReceived = feedbackReceived;
    }

    public int getByteReceived() {
        return byteReceived;
    }

    public void setByteReceived(int byteReceived) {
        this.byteReceived = byteReceived;
    }

    public int getMaximumLength() {
        return maximumLength;
    }

    public void setMaximumLength(int maximumLength) {
        this.maximumLength = maximumLength;
    }

    public long getSendingTimeStamp() {
        return sendingTimeStamp;
    }

    public void setSendingTimeStamp(long sendingTimeStamp) {
        this.sendingTimeStamp = sendingTimeStamp;
    }

    public boolean isStreamFeedbackFlag() {
        return streamFeedbackFlag;
    }

    public void setStreamFeedbackFlag(boolean streamFeedbackFlag) {
        this.streamFeedbackFlag = streamFeedbackFlag;
    }


    @Override
    public String toString() {
        return "CommandLog{" +
                "deviceId=" + deviceId +
                ", requestId=" + requestId +
                ", commandData=" + Arrays.toString(commandData) +
                ", commandSent=" + commandSent +
                ", feedBackData=" + Arrays.toString(feedBackData) +
                ", feedbackReceived=" + feedbackReceived +
                ", byteReceived=" + byteReceived +
                ", maximumLength=" + maximumLength +
                ", sendingTimeStamp=" + sendingTimeStamp +
                ", retryCount=" + retryCount +
                ", streamFeedbackFlag=" + streamFeedbackFlag +
                '}';
    }
}
