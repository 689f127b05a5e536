/*
 * Implements dagger.MembersInjector for JobDao: create wraps a Provider, and injectMembers
 * delegates to injectJobApiService, which assigns provider.get() to jobApiService.
 */
package com.belrolio.logistics.dao;

import com.belrolio.logistics.api.serviceinterface.JobApiService;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class JobDaoMembersInjector implements MembersInjector<JobDao> {
    private final Provider<JobApiService> apiServiceProvider;

    public JobDaoMembersInjector(Provider<JobApiService> jobApiServiceProvider) {
        // The null check is an assert, so it runs only when assertions are enabled; otherwise a
        // null provider fails later, on get().
        assert jobApiServiceProvider != null;
        this.apiServiceProvider = jobApiServiceProvider;
    }

    public static MembersInjector<JobDao> create(Provider<JobApiService> jobApiServiceProvider) {
        return new JobDaoMembersInjector(jobApiServiceProvider);
    }

    @Override
    public void injectMembers(JobDao instance) {
        injectJobApiService(instance);
    }

    public void injectJobApiService(JobDao instance) {
        // Rejects a null target before touching the provider.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.jobApiService = apiServiceProvider.get();
    }
}
