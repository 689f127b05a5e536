/*
 * Wires the app's networking stack and hands its pieces to app classes that ask to be filled in.
 * initialize builds a chain of providers: one shared ApiPersistenceManager feeds the login, web,
 * collection and file OkHttpClient providers; each client, together with a shared Gson converter
 * factory, feeds a Retrofit provider; each Retrofit feeds one or more API service providers; and
 * five of those services plus the cache feed ApiManager. MembersInjectors built from these
 * providers are stored in fields, and each inject overload forwards its argument to the matching
 * injector. Builder must be given a RetrofitModule before build, while the other two modules fall
 * back to new instances. The cache, Gson, ApiManager and every API service provider are wrapped in
 * DoubleCheck and so hold one instance per component; the client, converter factory and Retrofit
 * providers are not wrapped here.
 */
package com.belrolio.logistics.api.component;

import android.test.AndroidTestCase;

import com.google.gson.Gson;
import com.belrolio.logistics.api.ApiManager;
import com.belrolio.logistics.api.injector.ShaleApiWrapper;
import com.belrolio.logistics.api.injector.ShaleApiWrapper_MembersInjector;
import com.belrolio.logistics.api.module.OkHttpClientModule;
import com.belrolio.logistics.api.module.OkHttpClientModule_ProvideCollectionOkHttpClientFactory;
import com.belrolio.logistics.api.module.OkHttpClientModule_ProvideFileOkHttpClientFactory;
import com.belrolio.logistics.api.module.OkHttpClientModule_ProvideLoginOkHttpClientFactory;
import com.belrolio.logistics.api.module.OkHttpClientModule_ProvideNetworkOkHttpClientFactory;
import com.belrolio.logistics.api.module.OkHttpClientModule_ProvideWebOkHttpClientFactory;
import com.belrolio.logistics.api.module.RetrofitModule;
import com.belrolio.logistics.api.module.RetrofitModule_ProvideAuthRetrofitFactory;
import com.belrolio.logistics.api.module.RetrofitModule_ProvideFileRetrofitFactory;
import com.belrolio.logistics.api.module.RetrofitModule_ProvideGsonFactoryFactory;
import com.belrolio.logistics.api.module.RetrofitModule_ProvideLoginRetrofitFactory;
import com.belrolio.logistics.api.module.RetrofitModule_ProvideNetworkRetrofitFactory;
import com.belrolio.logistics.api.module.RetrofitModule_ProvideV4RetrofitFactory;
import com.belrolio.logistics.api.module.ShaleApiModule;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideAccountApiFactory;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideApiCacheFactory;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideApiManagerFactory;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideAuthApiFactory;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideConstantApiFactory;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideFileApiFactory;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideGsonFactory;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideJobApiFactory;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideLogApiFactory;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideLoginApiFactory;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideNetworkApiFactory;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideRouteApiFactory;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideShiftApiFactory;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideSiteApiFactory;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideSiteVisitApiFactory;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideTruckApiFactory;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideTruckCompartmentApiFactory;
import com.belrolio.logistics.api.module.ShaleApiModule_ProvideWaypointApiFactory;
import com.belrolio.logistics.api.persistence.ApiPersistenceManager;
import com.belrolio.logistics.api.serviceinterface.AccountApiService;
import com.belrolio.logistics.api.serviceinterface.AuthApiService;
import com.belrolio.logistics.api.serviceinterface.ConstantsApiService;
import com.belrolio.logistics.api.serviceinterface.FileApiService;
import com.belrolio.logistics.api.serviceinterface.JobApiService;
import com.belrolio.logistics.api.serviceinterface.LogApiService;
import com.belrolio.logistics.api.serviceinterface.LoginApiService;
import com.belrolio.logistics.api.serviceinterface.NetworkApiService;
import com.belrolio.logistics.api.serviceinterface.RouteApiService;
import com.belrolio.logistics.api.serviceinterface.ShiftApiService;
import com.belrolio.logistics.api.serviceinterface.SiteApiService;
import com.belrolio.logistics.api.serviceinterface.SiteVisitApiService;
import com.belrolio.logistics.api.serviceinterface.TruckApiService;
import com.belrolio.logistics.api.serviceinterface.TruckCompartmentApiService;
import com.belrolio.logistics.api.serviceinterface.WaypointApiService;
import com.belrolio.logistics.background.JobFetchService;
import com.belrolio.logistics.background.JobFetchServiceInjector;
import com.belrolio.logistics.background.NetworkChangeReceiver;
import com.belrolio.logistics.background.NetworkChangeReceiverInjector;
import com.belrolio.logistics.background.PostDeviceInformationService;
import com.belrolio.logistics.background.PostDeviceInformationServiceInjector;
import com.belrolio.logistics.background.RequiredDataService;
import com.belrolio.logistics.background.RequiredDataServiceInjector;
import com.belrolio.logistics.background.UploadDataService;
import com.belrolio.logistics.background.UploadDataServiceMembersInjector;
import com.belrolio.logistics.background.UploadImageService;
import com.belrolio.logistics.background.UploadImageServiceMembersInjector;
import com.belrolio.logistics.dao.AccountDao;
import com.belrolio.logistics.dao.AccountDao_MembersInjector;
import com.belrolio.logistics.dao.JobActionTable;
import com.belrolio.logistics.dao.JobActionTableMembersInjector;
import com.belrolio.logistics.dao.JobDao;
import com.belrolio.logistics.dao.JobDaoMembersInjector;
import com.belrolio.logistics.dao.SiteRepository;
import com.belrolio.logistics.dao.SiteRepository_MembersInjector;
import com.belrolio.logistics.dao.TruckCompartmentRepository;
import com.belrolio.logistics.dao.TruckCompartmentRepository_MembersInjector;
import com.belrolio.logistics.dao.TruckRepository;
import com.belrolio.logistics.dao.TruckRepository_MembersInjector;
import com.belrolio.logistics.location.PersistedList;
import com.belrolio.logistics.location.PersistedListMembersInjector;
import com.belrolio.logistics.model.SiteAction;
import com.belrolio.logistics.model.SiteAction_MembersInjector;
import com.belrolio.logistics.model.Truck;
import com.belrolio.logistics.model.Truck_MembersInjector;
import com.belrolio.logistics.ui.activity.CompanySelectionActivity;
import com.belrolio.logistics.ui.activity.CompanySelectionActivityInjector;
import com.belrolio.logistics.ui.activity.CreateJobActivity;
import com.belrolio.logistics.ui.activity.CreateJobActivityInjector;
import com.belrolio.logistics.ui.activity.LoginActivity;
import com.belrolio.logistics.ui.activity.LoginActivityInjector;
import com.belrolio.logistics.ui.activity.SettingsActivity;
import com.belrolio.logistics.ui.activity.SettingsActivityMembersInjector;
import com.belrolio.logistics.ui.activity.StartShiftActivity;
import com.belrolio.logistics.ui.activity.StartShiftActivityMembersInjector;
import com.belrolio.logistics.ui.activity.map.MapActivity;
import com.belrolio.logistics.ui.activity.map.MapActivityInjector;
import com.belrolio.logistics.ui.dialog.DeauthorizationDialog;
import com.belrolio.logistics.ui.dialog.DeauthorizationDialogMembersInjector;
import com.belrolio.logistics.ui.fragment.JobListFragment;
import com.belrolio.logistics.ui.fragment.JobListFragmentInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every field is assigned once, inside initialize, which the constructor runs, so no field is null
 * once a component exists.
 */
public final class DaggerShaleApiComponent implements ShaleApiComponent {
  /**
   * Each MembersInjector field backs exactly one inject overload below and holds the providers
   * that overload's target needs.
   */
  private MembersInjector<UploadDataService> uploadDataServiceMembersInjector;

  private MembersInjector<DeauthorizationDialog> deauthorizeDialogMembersInjector;

  private MembersInjector<JobListFragment> jobsFragmentMembersInjector;

  private MembersInjector<JobFetchService> jobFetchServiceMembersInjector;

  private MembersInjector<LoginActivity> loginActivityMembersInjector;

  private MembersInjector<ShaleApiWrapper> shaleApiWrapperMembersInjector;

  private MembersInjector<UploadImageService> uploadImageServiceMembersInjector;

  private MembersInjector<AccountDao> accountDaoMembersInjector;

  private MembersInjector<JobActionTable> jobActionDaoMembersInjector;

  private MembersInjector<CreateJobActivity> createJobActivityMembersInjector;

  private MembersInjector<MapActivity> mapActivityMembersInjector;

  private MembersInjector<JobDao> jobDaoMembersInjector;

  private MembersInjector<SiteRepository> siteDaoMembersInjector;

  private MembersInjector<TruckCompartmentRepository> truckCompartmentDaoMembersInjector;

  private MembersInjector<TruckRepository> truckDaoMembersInjector;

  private MembersInjector<CompanySelectionActivity> companySelectionActivityMembersInjector;

  private MembersInjector<StartShiftActivity> startShiftActivityMembersInjector;

  private MembersInjector<RequiredDataService> requiredDataServiceMembersInjector;

  private MembersInjector<SettingsActivity> settingsActivityMembersInjector;

  private MembersInjector<PostDeviceInformationService> postDeviceInformationServiceMembersInjector;

  private MembersInjector<NetworkChangeReceiver> networkChangeReceiverMembersInjector;

  private MembersInjector<PersistedList> storageMembersInjector;

  private MembersInjector<Truck> truckMembersInjector;

  private MembersInjector<SiteAction> siteActionMembersInjector;

  /**
   * Memoized cache shared by the login, web, collection and file clients and by ApiManager, so
   * they all see the same ApiPersistenceManager inside one component.
   */
  private Provider<ApiPersistenceManager> provideApiCacheProvider;

  /**
   * Not wrapped in DoubleCheck, so any reuse of the login client across Retrofit requests is left
   * to its factory.
   */
  private Provider<OkHttpClient> provideLoginOkHttpClientProvider;

  private Provider<Gson> provideGsonProvider;

  /**
   * Single converter source handed to all five Retrofit providers; it draws on the memoized Gson,
   * so all of them parse with the same Gson instance.
   */
  private Provider<GsonConverterFactory> provideGsonFactoryProvider;

  private Provider<Retrofit> provideLoginRetrofitProvider;

  private Provider<LoginApiService> provideLoginApiProvider;

  private Provider<OkHttpClient> provideWebOkHttpClientProvider;

  private Provider<Retrofit> provideAuthRetrofitProvider;

  private Provider<AuthApiService> provideAuthApiProvider;

  private Provider<OkHttpClient> provideCollectionOkHttpClientProvider;

  /**
   * Backs eleven services: constants, job, log, route, shift, site visit, waypoint, account, site,
   * truck compartment and truck.
   */
  private Provider<Retrofit> provideV4RetrofitProvider;

  private Provider<ConstantsApiService> provideConstantApiProvider;

  /**
   * The only client provider built from the module alone, without the cache provider.
   */
  private Provider<OkHttpClient> provideNetworkOkHttpClientProvider;

  private Provider<Retrofit> provideNetworkRetrofitProvider;

  private Provider<NetworkApiService> provideNetworkApiProvider;

  /**
   * Central object built from the login, auth, constants and network services plus the cache; most
   * activities and background services receive it.
   */
  private Provider<ApiManager> provideApiManagerProvider;

  private Provider<JobApiService> provideJobApiProvider;

  private Provider<LogApiService> provideLogApiProvider;

  private Provider<RouteApiService> provideRouteApiProvider;

  private Provider<ShiftApiService> provideShiftApiProvider;

  private Provider<SiteVisitApiService> provideSiteVisitApiProvider;

  private Provider<WaypointApiService> provideWaypointApiProvider;

  private Provider<OkHttpClient> provideFileOkHttpClientProvider;

  private Provider<Retrofit> provideFileRetrofitProvider;

  private Provider<FileApiService> provideFileApiProvider;

  private Provider<AccountApiService> provideAccountApiProvider;

  private Provider<SiteApiService> provideSiteApiProvider;

  private Provider<TruckCompartmentApiService> provideTruckCompartmentApiProvider;

  private Provider<TruckApiService> provideTruckApiProvider;

  /**
   * Private, so the only path in is Builder.build, which has already rejected a missing
   * RetrofitModule; the assert only fires when JVM assertions are enabled.
   */
  private DaggerShaleApiComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Starts an empty Builder; at least retrofitModule must be set on it before build.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Providers are created in dependency order because each factory receives the current field
   * value as an argument; moving an assignment below one of its users would hand that user a null
   * provider.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // DoubleCheck makes get return the first ApiPersistenceManager it creates on every later call,
    // so the four clients built below share one cache.
    this.provideApiCacheProvider =
        DoubleCheck.provider(
            ShaleApiModule_ProvideApiCacheFactory.create(builder.shaleApiModule));

    // Login client takes the module and the cache provider; it feeds only the login Retrofit.
    this.provideLoginOkHttpClientProvider =
        OkHttpClientModule_ProvideLoginOkHttpClientFactory.create(
            builder.okHttpClientModule, provideApiCacheProvider);

    // Memoized Gson, shared by the converter factory and by the AccountDao, PersistedList, Truck
    // and SiteAction injectors, so all of them see the same instance.
    this.provideGsonProvider =
        DoubleCheck.provider(ShaleApiModule_ProvideGsonFactory.create(builder.shaleApiModule));

    // Wraps the shared Gson for Retrofit; this provider is not memoized, so each Retrofit provider
    // asks it for a factory on its own.
    this.provideGsonFactoryProvider =
        RetrofitModule_ProvideGsonFactoryFactory.create(
            builder.retrofitModule, provideGsonProvider);

    // Login Retrofit combines the login client with the Gson converter; only the login service is
    // built from it.
    this.provideLoginRetrofitProvider =
        RetrofitModule_ProvideLoginRetrofitFactory.create(
            builder.retrofitModule, provideLoginOkHttpClientProvider, provideGsonFactoryProvider);

    // Memoized login service; besides ApiManager, DeauthorizationDialog receives it directly.
    this.provideLoginApiProvider =
        DoubleCheck.provider(
            ShaleApiModule_ProvideLoginApiFactory.create(
                builder.shaleApiModule, provideLoginRetrofitProvider));

    // Web client, also cache-backed, exists to feed the auth Retrofit just below.
    this.provideWebOkHttpClientProvider =
        OkHttpClientModule_ProvideWebOkHttpClientFactory.create(
            builder.okHttpClientModule, provideApiCacheProvider);

    // Auth Retrofit pairs the web client with the shared converter; only the auth service uses it.
    this.provideAuthRetrofitProvider =
        RetrofitModule_ProvideAuthRetrofitFactory.create(
            builder.retrofitModule, provideWebOkHttpClientProvider, provideGsonFactoryProvider);

    this.provideAuthApiProvider =
        DoubleCheck.provider(
            ShaleApiModule_ProvideAuthApiFactory.create(
                builder.shaleApiModule, provideAuthRetrofitProvider));

    // Collection client, cache-backed, is the transport for the V4 Retrofit and so for most
    // services.
    this.provideCollectionOkHttpClientProvider =
        OkHttpClientModule_ProvideCollectionOkHttpClientFactory.create(
            builder.okHttpClientModule, provideApiCacheProvider);

    // V4 Retrofit is created before the constants service because that service and ten others take
    // it as input.
    this.provideV4RetrofitProvider =
        RetrofitModule_ProvideV4RetrofitFactory.create(
            builder.retrofitModule,
            provideCollectionOkHttpClientProvider,
            provideGsonFactoryProvider);

    // Constants service comes from the V4 Retrofit and is memoized; ApiManager below depends on
    // it.
    this.provideConstantApiProvider =
        DoubleCheck.provider(
            ShaleApiModule_ProvideConstantApiFactory.create(
                builder.shaleApiModule, provideV4RetrofitProvider));

    // Network client receives no cache provider, unlike the other four clients.
    this.provideNetworkOkHttpClientProvider =
        OkHttpClientModule_ProvideNetworkOkHttpClientFactory.create(builder.okHttpClientModule);

    // Network Retrofit uses the cache-free client with the shared converter; only the network
    // service is built from it.
    this.provideNetworkRetrofitProvider =
        RetrofitModule_ProvideNetworkRetrofitFactory.create(
            builder.retrofitModule,
            provideNetworkOkHttpClientProvider,
            provideGsonFactoryProvider);

    this.provideNetworkApiProvider =
        DoubleCheck.provider(
            ShaleApiModule_ProvideNetworkApiFactory.create(
                builder.shaleApiModule, provideNetworkRetrofitProvider));

    // Must follow all five of its inputs; with DoubleCheck every injector that takes ApiManager
    // gets the same object within this component.
    this.provideApiManagerProvider =
        DoubleCheck.provider(
            ShaleApiModule_ProvideApiManagerFactory.create(
                builder.shaleApiModule,
                provideLoginApiProvider,
                provideApiCacheProvider,
                provideAuthApiProvider,
                provideConstantApiProvider,
                provideNetworkApiProvider));

    // Upload data service needs only ApiManager, so its injector can be created as soon as
    // ApiManager exists.
    this.uploadDataServiceMembersInjector =
        UploadDataServiceMembersInjector.create(provideApiManagerProvider);

    // Dialog is the one injected class that takes the login service directly rather than going
    // through ApiManager.
    this.deauthorizeDialogMembersInjector =
        DeauthorizationDialogMembersInjector.create(provideLoginApiProvider);

    this.jobsFragmentMembersInjector = JobListFragmentInjector.create(provideApiManagerProvider);

    this.jobFetchServiceMembersInjector =
        JobFetchServiceInjector.create(provideApiManagerProvider);

    this.loginActivityMembersInjector = LoginActivityInjector.create(provideApiManagerProvider);

    // Job service is memoized, so ShaleApiWrapper, JobActionTable, CreateJobActivity, JobDao and
    // NetworkChangeReceiver all share one JobApiService.
    this.provideJobApiProvider =
        DoubleCheck.provider(
            ShaleApiModule_ProvideJobApiFactory.create(
                builder.shaleApiModule, provideV4RetrofitProvider));

    // Log service reuses the V4 Retrofit; it is injected only into ShaleApiWrapper.
    this.provideLogApiProvider =
        DoubleCheck.provider(
            ShaleApiModule_ProvideLogApiFactory.create(
                builder.shaleApiModule, provideV4RetrofitProvider));

    this.provideRouteApiProvider =
        DoubleCheck.provider(
            ShaleApiModule_ProvideRouteApiFactory.create(
                builder.shaleApiModule, provideV4RetrofitProvider));

    this.provideShiftApiProvider =
        DoubleCheck.provider(
            ShaleApiModule_ProvideShiftApiFactory.create(
                builder.shaleApiModule, provideV4RetrofitProvider));

    this.provideSiteVisitApiProvider =
        DoubleCheck.provider(
            ShaleApiModule_ProvideSiteVisitApiFactory.create(
                builder.shaleApiModule, provideV4RetrofitProvider));

    this.provideWaypointApiProvider =
        DoubleCheck.provider(
            ShaleApiModule_ProvideWaypointApiFactory.create(
                builder.shaleApiModule, provideV4RetrofitProvider));

    // ShaleApiWrapper receives six V4 services (job, log, route, shift, site visit, waypoint), so
    // the log, route, shift, site visit and waypoint providers above must all exist first.
    this.shaleApiWrapperMembersInjector =
        ShaleApiWrapper_MembersInjector.create(
            provideJobApiProvider,
            provideLogApiProvider,
            provideRouteApiProvider,
            provideShiftApiProvider,
            provideSiteVisitApiProvider,
            provideWaypointApiProvider);

    // File client is cache-backed and feeds a separate Retrofit, keeping file traffic off the V4
    // Retrofit.
    this.provideFileOkHttpClientProvider =
        OkHttpClientModule_ProvideFileOkHttpClientFactory.create(
            builder.okHttpClientModule, provideApiCacheProvider);

    // File Retrofit combines the file client with the shared converter; only the file service is
    // built from it.
    this.provideFileRetrofitProvider =
        RetrofitModule_ProvideFileRetrofitFactory.create(
            builder.retrofitModule, provideFileOkHttpClientProvider, provideGsonFactoryProvider);

    // Memoized file service, needed only by the image upload injector below.
    this.provideFileApiProvider =
        DoubleCheck.provider(
            ShaleApiModule_ProvideFileApiFactory.create(
                builder.shaleApiModule, provideFileRetrofitProvider));

    // Image upload service is the only target that receives both ApiManager and the file service.
    this.uploadImageServiceMembersInjector =
        UploadImageServiceMembersInjector.create(provideApiManagerProvider, provideFileApiProvider);

    // Account service comes from the V4 Retrofit and is used only by AccountDao.
    this.provideAccountApiProvider =
        DoubleCheck.provider(
            ShaleApiModule_ProvideAccountApiFactory.create(
                builder.shaleApiModule, provideV4RetrofitProvider));

    // AccountDao gets the account service plus the memoized Gson, the same Gson the converter
    // factory uses.
    this.accountDaoMembersInjector =
        AccountDao_MembersInjector.create(provideAccountApiProvider, provideGsonProvider);

    // JobActionTable, CreateJobActivity and JobDao each depend only on the memoized job service.
    this.jobActionDaoMembersInjector =
        JobActionTableMembersInjector.create(provideJobApiProvider);

    this.createJobActivityMembersInjector =
        CreateJobActivityInjector.create(provideJobApiProvider);

    this.mapActivityMembersInjector = MapActivityInjector.create(provideApiManagerProvider);

    this.jobDaoMembersInjector = JobDaoMembersInjector.create(provideJobApiProvider);

    // Site service is memoized and feeds only the site repository injector.
    this.provideSiteApiProvider =
        DoubleCheck.provider(
            ShaleApiModule_ProvideSiteApiFactory.create(
                builder.shaleApiModule, provideV4RetrofitProvider));

    this.siteDaoMembersInjector = SiteRepository_MembersInjector.create(provideSiteApiProvider);

    // Truck compartment service is memoized and feeds only its repository injector.
    this.provideTruckCompartmentApiProvider =
        DoubleCheck.provider(
            ShaleApiModule_ProvideTruckCompartmentApiFactory.create(
                builder.shaleApiModule, provideV4RetrofitProvider));

    this.truckCompartmentDaoMembersInjector =
        TruckCompartmentRepository_MembersInjector.create(provideTruckCompartmentApiProvider);

    // Truck service is memoized and shared by TruckRepository, StartShiftActivity and
    // PostDeviceInformationService.
    this.provideTruckApiProvider =
        DoubleCheck.provider(
            ShaleApiModule_ProvideTruckApiFactory.create(
                builder.shaleApiModule, provideV4RetrofitProvider));

    this.truckDaoMembersInjector =
        TruckRepository_MembersInjector.create(provideTruckApiProvider);

    this.companySelectionActivityMembersInjector =
        CompanySelectionActivityInjector.create(provideApiManagerProvider);

    // Start shift screen takes ApiManager and the truck service, so both providers must already be
    // set.
    this.startShiftActivityMembersInjector =
        StartShiftActivityMembersInjector.create(provideApiManagerProvider, provideTruckApiProvider);

    this.requiredDataServiceMembersInjector =
        RequiredDataServiceInjector.create(provideApiManagerProvider);

    this.settingsActivityMembersInjector =
        SettingsActivityMembersInjector.create(provideApiManagerProvider);

    // Device information service takes only the truck service and no ApiManager.
    this.postDeviceInformationServiceMembersInjector =
        PostDeviceInformationServiceInjector.create(provideTruckApiProvider);

    // Network change receiver takes ApiManager and the job service.
    this.networkChangeReceiverMembersInjector =
        NetworkChangeReceiverInjector.create(provideApiManagerProvider, provideJobApiProvider);

    // The last three injectors need only Gson, so they place no ordering limit on the network
    // chain.
    this.storageMembersInjector = PersistedListMembersInjector.create(provideGsonProvider);

    this.truckMembersInjector = Truck_MembersInjector.create(provideGsonProvider);

    this.siteActionMembersInjector = SiteAction_MembersInjector.create(provideGsonProvider);
  }

  /**
   * Each inject overload runs its stored injector at call time; targets injected from one
   * component share every memoized dependency, while a second component from a new builder holds
   * its own instances.
   */
  @Override
  public void inject(UploadDataService service) {
    uploadDataServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(DeauthorizationDialog dialog) {
    deauthorizeDialogMembersInjector.injectMembers(dialog);
  }

  @Override
  public void inject(JobListFragment fragment) {
    jobsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(JobFetchService service) {
    jobFetchServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(LoginActivity activity) {
    loginActivityMembersInjector.injectMembers(activity);
  }

  /**
   * Wrapper gets the six V4 services wired into its injector in initialize.
   */
  @Override
  public void inject(ShaleApiWrapper wrapper) {
    shaleApiWrapperMembersInjector.injectMembers(wrapper);
  }

  /**
   * Uses the library's no-op injector, so the test case is passed through with nothing set on it.
   */
  @Override
  public void inject(AndroidTestCase testCase) {
    MembersInjectors.noOp().injectMembers(testCase);
  }

  /**
   * Fills the image upload service with both ApiManager and the file service.
   */
  @Override
  public void inject(UploadImageService service) {
    uploadImageServiceMembersInjector.injectMembers(service);
  }

  /**
   * Sets the account service and the shared Gson on the given AccountDao.
   */
  @Override
  public void inject(AccountDao accountDao) {
    accountDaoMembersInjector.injectMembers(accountDao);
  }

  @Override
  public void inject(JobActionTable jobActionTable) {
    jobActionDaoMembersInjector.injectMembers(jobActionTable);
  }

  @Override
  public void inject(CreateJobActivity activity) {
    createJobActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(MapActivity activity) {
    mapActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(JobDao jobDao) {
    jobDaoMembersInjector.injectMembers(jobDao);
  }

  @Override
  public void inject(SiteRepository siteRepository) {
    siteDaoMembersInjector.injectMembers(siteRepository);
  }

  @Override
  public void inject(TruckCompartmentRepository truckCompartmentRepository) {
    truckCompartmentDaoMembersInjector.injectMembers(truckCompartmentRepository);
  }

  @Override
  public void inject(TruckRepository truckRepository) {
    truckDaoMembersInjector.injectMembers(truckRepository);
  }

  /**
   * Company selection screen depends only on ApiManager.
   */
  @Override
  public void inject(CompanySelectionActivity activity) {
    companySelectionActivityMembersInjector.injectMembers(activity);
  }

  /**
   * Sets ApiManager and the truck service on the start shift screen.
   */
  @Override
  public void inject(StartShiftActivity activity) {
    startShiftActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(RequiredDataService service) {
    requiredDataServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(SettingsActivity activity) {
    settingsActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(PostDeviceInformationService service) {
    postDeviceInformationServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(NetworkChangeReceiver receiver) {
    networkChangeReceiverMembersInjector.injectMembers(receiver);
  }

  /**
   * PersistedList and the two model classes below receive only the shared Gson.
   */
  @Override
  public void inject(PersistedList list) {
    storageMembersInjector.injectMembers(list);
  }

  @Override
  public void inject(Truck truck) {
    truckMembersInjector.injectMembers(truck);
  }

  @Override
  public void inject(SiteAction action) {
    siteActionMembersInjector.injectMembers(action);
  }

  /**
   * Collects the three modules; providers read them from here during initialize, so the modules
   * present at build time are the ones the whole component uses.
   */
  public static final class Builder {
    private ShaleApiModule shaleApiModule;

    private OkHttpClientModule okHttpClientModule;

    private RetrofitModule retrofitModule;

    private Builder() {}

    /**
     * Defaults are stored back into the builder, so repeated build calls on one builder create
     * separate components that reuse the same module objects. Example:
     * builder().retrofitModule(m).build() succeeds, while builder().build() throws
     * IllegalStateException whose message starts with RetrofitModule's canonical name.
     */
    public ShaleApiComponent build() {
      if (shaleApiModule == null) {
        this.shaleApiModule = new ShaleApiModule();
      }
      if (okHttpClientModule == null) {
        this.okHttpClientModule = new OkHttpClientModule();
      }
      if (retrofitModule == null) {
        throw new IllegalStateException(RetrofitModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerShaleApiComponent(this);
    }

    /**
     * checkNotNull throws on null, so a module, once set, can be replaced but never cleared back
     * to the default.
     */
    public Builder shaleApiModule(ShaleApiModule shaleApiModule) {
      this.shaleApiModule = Preconditions.checkNotNull(shaleApiModule);
      return this;
    }

    /**
     * Optional; if never called, build supplies a new OkHttpClientModule.
     */
    public Builder okHttpClientModule(OkHttpClientModule okHttpClientModule) {
      this.okHttpClientModule = Preconditions.checkNotNull(okHttpClientModule);
      return this;
    }

    /**
     * Required; build has no default for this module and throws IllegalStateException when it is
     * missing.
     */
    public Builder retrofitModule(RetrofitModule retrofitModule) {
      this.retrofitModule = Preconditions.checkNotNull(retrofitModule);
      return this;
    }
  }
}
