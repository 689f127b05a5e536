package com.belrolio.logistics.model;

import java.util.Map;

/**
 * Holds the Read and Receive maps of string keys to long values, exactly as passed in.
 */
public class JobReadOrReceiveTimestampMaps {
    private Map<String, Long> Read;
    private Map<String, Long> Receive;

    public JobReadOrReceiveTimestampMaps(Map<String, Long> Read, Map<String, Long> Receive) {
        this.Read = Read;
        this.Receive = Receive;
    }
}
