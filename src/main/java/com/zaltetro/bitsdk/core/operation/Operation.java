package com.zaltetro.bitsdk.core.operation;

/**
 * Enum of all operations that SDK manage
 */
public enum Operation {
    /**
     * Passed to NfcReader and RemoteClient.sendResponse to tag the running operation.
     */
    LECTURA,
    RECARGA,
    UPDATE
}
