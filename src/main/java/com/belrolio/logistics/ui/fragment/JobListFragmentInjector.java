/*
 * Fills JobListFragment's apiManager field from the Provider given at construction; create is a
 * static factory that returns a new injector around that provider.
 */
package com.belrolio.logistics.ui.fragment;

import com.belrolio.logistics.api.ApiManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets JobListFragment's apiManager field from the provider.
 */
public final class JobListFragmentInjector implements MembersInjector<JobListFragment> {
  private final Provider<ApiManager> apiManagerProvider;

  public JobListFragmentInjector(Provider<ApiManager> apiManagerProvider) {
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<JobListFragment> create(Provider<ApiManager> apiManagerProvider) {
    return new JobListFragmentInjector(apiManagerProvider);
  }

  @Override
  public void injectMembers(JobListFragment instance) {
    // A null fragment is rejected before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the provider again and stores whatever it yields.
    instance.apiManager = apiManagerProvider.get();
  }
}
