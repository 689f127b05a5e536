package com.belrolio.logistics.dao;

import com.belrolio.logistics.model.Model;

import java.util.List;

/**
 * Fetches one batch of at most limit models updated since lastUpdated; offset selects the batch
 * when implementations page through results.
 */
public interface ModelDownloader<E extends Model> {
    List<E> download(int offset, long lastUpdated, int limit);
}
