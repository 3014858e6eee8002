package com.zaltetro.bitsdk.core;

/**
 * Enum for managing diferents errors severities
 */
public enum Severity {
    /**
     * Declaration order sets ordinal values; reordering changes compareTo and ordinal results.
     */
    INFO,
    WARNING,
    RUNTIME_ERROR,
    ERROR
}
