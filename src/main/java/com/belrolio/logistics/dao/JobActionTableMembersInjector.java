/*
 * Member injector that fills the API service field of a JobActionTable from a provider.
 */
package com.belrolio.logistics.dao;

import com.belrolio.logistics.api.serviceinterface.JobApiService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class JobActionTableMembersInjector implements MembersInjector<JobActionTable> {
  private final Provider<JobApiService> apiServiceProvider;

  public JobActionTableMembersInjector(Provider<JobApiService> apiServiceProvider) {
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<JobActionTable> create(Provider<JobApiService> apiServiceProvider) {
    return new JobActionTableMembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(JobActionTable instance) {
    // Fails fast on a null target instead of leaving the field unset.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Asks the provider on every call, so each injection receives whatever instance the provider
    // hands out.
    instance.apiService = apiServiceProvider.get();
  }
}
