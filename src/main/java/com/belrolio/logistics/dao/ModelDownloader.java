package com.belrolio.logistics.dao;

import com.belrolio.logistics.model.Model;

import java.util.List;

/**
 * Fetches one batch of models for a company from shiftStartTime; offset selects the batch when
 * implementations page through results.
 */
public interface ModelDownloader<E extends Model> {
    List<E> download(int companyId, long shiftStartTime, int offset);
}
