/*
 * Supplies the app's Dagger graph: singletons for analytics, caches and feature flags, plus a
 * networking chain that turns one shared OkHttpClient.Builder and one shared Retrofit.Builder into
 * two named stacks. The unauthenticated stack (BaseOkHttpClient, UnauthenticatedRetrofit) backs
 * RefreshTokenService, which TokenRefreshInterceptor needs. The verified stack
 * (VerifyOkHttpClient, CommonRetrofit, CommonRetrofitService) adds that interceptor and feeds
 * CaseRepository2 and Analytics. Providers without @Singleton run again on every injection, and
 * every member is open so a subclass can replace any binding or the baseUrl.
 */
package app.di

import android.app.Application
import analytics.AnalyticsBridge
import app.connections.ConnectionsViewModel
import app.feed.api.Analytics
import app.network.interceptors.CanonicalBaseUrlInterceptor
import app.network.interceptors.DefaultHeadersInterceptor
import app.network.interceptors.TokenRefreshInterceptor
import app.network.interceptors.VerificationStatusInterceptor
import auth.RefreshTokenService
import createcase.loader.CreateCasePostsPresenter
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import net.fenratix.android.api.FeedApiService
import net.fenratix.android.api.converters.GsonConverterFactory as ApiConverterFactory
import net.fenratix.android.api.responses.SeniorityGroup
import net.fenratix.android.cases.CaseRepository2
import net.fenratix.android.global.FeatureFlagsStore
import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.utils.ActivityPostState
import net.fenratix.android.utils.SavedData
import net.fenratix.android.utils.SpecialtyCache
import net.fenratix.android.utils.ViewModelFactory
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
open class AppModule(private val application: Application) {

    /**
     * Read only inside provideRetrofitBuilder, so an overriding subclass changes the host for
     * every Retrofit instance built here.
     */
    open val baseUrl: String = "https://www.service.example/"

    @Provides
    @Singleton
    open fun provideAnalyticsBridge(): AnalyticsBridge = AnalyticsBridge()

    @Provides
    @Singleton
    open fun provideSpecialtyCache(): SpecialtyCache = SpecialtyCache(application = application)

    @Provides
    open fun provideApplication(): Application = application

    /**
     * Within this module only provideUnauthenticatedRetrofit consumes this client.
     */
    @Provides
    @Named("BaseOkHttpClient")
    @Singleton
    open fun provideBaseOkHttpClient(httpClient: OkHttpClient.Builder): OkHttpClient {
        return httpClient.build()
    }

    /**
     * One builder instance is shared by both named clients, so anything added to it here applies
     * to each; the timeouts allow 10 seconds to connect and 60 seconds for each read or write.
     */
    @Provides
    @Singleton
    open fun provideOkHttpBuilder(): OkHttpClient.Builder {
        val okHttpBuilder = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)

        // Level.NONE makes this interceptor pass requests through without logging; it is added
        // last of the three, so a higher level would record the headers the earlier interceptors
        // attach.
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE

        // Application interceptors run in the order added, so URL rewriting happens before default
        // headers are attached.
        okHttpBuilder.interceptors().add(CanonicalBaseUrlInterceptor())
        okHttpBuilder.interceptors().add(DefaultHeadersInterceptor())
        okHttpBuilder.interceptors().add(logging)

        val certificatePinner = CertificatePinner.Builder()
            .add(
                "*.service.example",
                "sha1/zr4LpI48v+CfPHnv7M9QOY+Pl7o="
            )
            .add(
                "*.service.example",
                "sha1/UbxPdxcIz+UJ3enqpVSOkcBneFM="
            ).build()

        okHttpBuilder.certificatePinner(certificatePinner)

        return okHttpBuilder
    }

    /**
     * Takes the verified service, so repository calls go through the token and verification
     * interceptors.
     */
    @Provides
    @Singleton
    open fun provideCaseRepository(@Named("CommonRetrofitService") msApiService: FeedApiService): CaseRepository2 =
        CaseRepository2(msApiService = msApiService)

    @Provides
    @Singleton
    @Named("CommonRetrofit")
    open fun provideCommonRetrofit(
        retrofitBuilder: Retrofit.Builder,
        @Named("VerifyOkHttpClient") verifyOkHttpClient: OkHttpClient
    ) : Retrofit {
        return retrofitBuilder.client(verifyOkHttpClient).build()
    }

    @Provides
    @Singleton
    @Named("CommonRetrofitService")
    open fun provideCommonRetrofitService(@Named("CommonRetrofit") retroFit: Retrofit) : FeedApiService =
        retroFit.create(FeedApiService::class.java)

    private fun createConnectionsViewModel(): ConnectionsViewModel {
        return ConnectionsViewModel()
    }

    /**
     * The lambda builds a fresh ConnectionsViewModel each time the factory runs it, and the
     * provider is unscoped, so every injection also gets a new factory.
     */
    @Provides
    open fun provideConnectionsViewModelFactory(): ViewModelFactory<ConnectionsViewModel> {
        return ViewModelFactory<ConnectionsViewModel> { createConnectionsViewModel() }
    }

    /**
     * Unscoped, so each injection gets a new presenter, while the CaseRepository2 it receives is
     * the singleton.
     */
    @Provides
    open fun provideCreateCasePostsPresenter(caseRepository: CaseRepository2): CreateCasePostsPresenter =
        CreateCasePostsPresenter(caseRepository = caseRepository)

    @Provides
    @Singleton
    open fun provideFeatureFlagsStore(): FeatureFlagsStore {
        return FeatureFlagsStore()
    }

    @Provides
    @Singleton
    open fun provideAnalytics(@Named("CommonRetrofitService") msApiService: FeedApiService): Analytics =
        Analytics(msApiService = msApiService)

    /**
     * TokenRefreshInterceptor depends on RefreshTokenService, which depends on the unauthenticated
     * Retrofit; building that service from CommonRetrofit instead would make VerifyOkHttpClient
     * depend on itself, which Dagger rejects as a cycle.
     */
    @Provides
    @Singleton
    open fun provideOAuthInterceptor(refreshTokenService: RefreshTokenService): TokenRefreshInterceptor =
        TokenRefreshInterceptor(refreshTokenService = refreshTokenService)

    @Provides
    @Singleton
    open fun provideRefreshTokenService(@Named("UnauthenticatedRetrofit") unauthenticatedRetroFit: Retrofit): RefreshTokenService {
        return unauthenticatedRetroFit.create(RefreshTokenService::class.java)
    }

    /**
     * Retrofit asks converter factories in the order added, so ApiConverterFactory gets first pick
     * of each type and the stock Gson factory handles only what it declines. This builder is a
     * singleton shared by both named Retrofit instances.
     */
    @Provides
    @Singleton
    open fun provideRetrofitBuilder(): Retrofit.Builder {
        return Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ApiConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
    }

    /**
     * Binds the ActivityPostState interface to the SavedData implementation backed by the
     * application.
     */
    @Provides
    @Singleton
    open fun provideActivityPostState(): ActivityPostState =
        SavedData(application = application)

    /**
     * Unscoped, so CategoryRepository is queried again on every injection.
     */
    @Provides
    open fun provideSeniorityGroups(): List<SeniorityGroup> {
        return CategoryRepository.getSeniorityGroups(application.applicationContext)
    }

    @Provides
    @Singleton
    @Named("UnauthenticatedRetrofit")
    open fun provideUnauthenticatedRetrofit(
        baseRetrofitBuilder: Retrofit.Builder,
        @Named("BaseOkHttpClient") baseOkHttpClient: OkHttpClient
    ): Retrofit {
        return baseRetrofitBuilder.client(baseOkHttpClient).build()
    }

    /**
     * VerificationStatusInterceptor is added last, so it sits nearest the network: it sees each
     * request after TokenRefreshInterceptor and each response before it.
     */
    @Provides
    @Singleton
    @Named("VerifyOkHttpClient")
    open fun provideVerifyOkHttpClient(
        httpClientBuilder: OkHttpClient.Builder,
        oauthInterceptor: TokenRefreshInterceptor
    ): OkHttpClient {
        return httpClientBuilder
            .addInterceptor(oauthInterceptor)
            .addInterceptor(VerificationStatusInterceptor())
            .build()
    }
}
