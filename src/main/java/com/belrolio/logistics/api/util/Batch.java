/*
 * Wraps a list of items for sending as one request body. The constructor rejects null and copies
 * the list, so later changes to the caller's list do not alter the batch.
 */
package com.belrolio.logistics.api.util;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class Batch<T> {

    private final List<T> batch;

    public Batch(List<T> items) {

        Preconditions.checkNotNull(items);

        batch = new ArrayList<>(items);
    }
}
