/*
 * Gives a CreateJobActivity its jobApiService by reading jobApiServiceProvider, which is fixed at
 * construction; create is a static shortcut to the constructor.
 */
package com.belrolio.logistics.ui.activity;

import com.belrolio.logistics.api.serviceinterface.JobApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets CreateJobActivity's jobApiService field from the provider.
 */
public final class CreateJobActivityInjector implements MembersInjector<CreateJobActivity> {
  private final Provider<JobApiService> jobApiServiceProvider;

  public CreateJobActivityInjector(Provider<JobApiService> jobApiServiceProvider) {
    // The assert runs only when Java assertions are enabled.
    assert jobApiServiceProvider != null;
    this.jobApiServiceProvider = jobApiServiceProvider;
  }

  public static MembersInjector<CreateJobActivity> create(Provider<JobApiService> jobApiServiceProvider) {
    return new CreateJobActivityInjector(jobApiServiceProvider);
  }

  @Override
  public void injectMembers(CreateJobActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call fetches from the provider again, so whether activities share one JobApiService
    // depends on that provider.
    instance.jobApiService = jobApiServiceProvider.get();
  }
}
