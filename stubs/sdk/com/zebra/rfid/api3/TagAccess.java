// Plain stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), written from the app's calls,
// not the vendor's code.
package com.zebra.rfid.api3;

/**
 * The reader's own TagAccess (RFIDReader.Actions.TagAccess) runs the operations. One made with the
 * public constructor only builds parameter objects.
 */
public class TagAccess {

    public class ReadAccessParams {
        private MEMORY_BANK memoryBank;
        private int offset;
        private int count;
        private long accessPassword;

        public void setMemoryBank(MEMORY_BANK memoryBank) {
            this.memoryBank = memoryBank;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setAccessPassword(long accessPassword) {
            this.accessPassword = accessPassword;
        }
    }

    public class WriteAccessParams {
        private long accessPassword;
        private MEMORY_BANK memoryBank;
        private int offset;
        private String writeData;
        private int writeDataLength;
        private int writeRetries;

        public void setAccessPassword(long accessPassword) {
            this.accessPassword = accessPassword;
        }

        public void setMemoryBank(MEMORY_BANK memoryBank) {
            this.memoryBank = memoryBank;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setWriteData(String writeData) {
            this.writeData = writeData;
        }

        public void setWriteDataLength(int writeDataLength) {
            this.writeDataLength = writeDataLength;
        }

        public void setWriteRetries(int writeRetries) {
            this.writeRetries = writeRetries;
        }
    }

    public class LockAccessParams {
        private LOCK_DATA_FIELD lockDataField;
        private LOCK_PRIVILEGE lockPrivilege;

        public void setLockPrivilege(LOCK_DATA_FIELD lockDataField, LOCK_PRIVILEGE lockPrivilege) {
            this.lockDataField = lockDataField;
            this.lockPrivilege = lockPrivilege;
        }
    }

    private final RFIDReader reader;

    public TagAccess() {
        this(null);
    }

    TagAccess(RFIDReader reader) {
        this.reader = reader;
    }

    /**
     * Buffers the tags given to the run, reading the bank the parameters name, and notifies the
     * listeners on a background thread. With no tags nothing is read and nobody is notified.
     */
    public void readEvent(ReadAccessParams readAccessParams, Object accessFilter, Object antennaInfo)
            throws InvalidUsageException, OperationFailureException {
        // The filter, antenna info, offset, count and password are ignored, and each tag reports
        // its whole EPC or TID from the run's file; the Zebra SDK reads only the part of the bank
        // that offset and count select.
        reader.startReadEvent(readAccessParams.memoryBank);
    }

    public void stopAccess() throws InvalidUsageException, OperationFailureException {
        reader.stopReadEvent();
    }

    /**
     * Succeeds when a tag with this EPC is among the tags given to the run. The two flags are not
     * used.
     */
    public void writeWait(String tagID, WriteAccessParams writeAccessParams, Object accessFilter,
                          TagData tagData, boolean flag1, boolean flag2)
            throws InvalidUsageException, OperationFailureException {
        if (!reader.hasTag(tagID)) {
            throw new OperationFailureException("No tag " + tagID + " in range");
        }
        // The data is only remembered as an EPC that later writes and locks accept, whatever bank
        // is named, and reads never show it; the Zebra SDK writes it into the tag.
        reader.written(writeAccessParams.writeData);
    }

    /**
     * Succeeds when a tag with this EPC is among the tags given to the run or was written with it.
     */
    public void lockWait(String tagID, LockAccessParams lockAccessParams, Object accessFilter,
                         TagData tagData, boolean flag1, boolean flag2)
            throws InvalidUsageException, OperationFailureException {
        if (!reader.hasTag(tagID)) {
            throw new OperationFailureException("No tag " + tagID + " in range");
        }
    }
}
