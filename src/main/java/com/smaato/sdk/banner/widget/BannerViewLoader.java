/*
 * Loads banner ads for a weakly held BannerView and schedules their automatic reloads. loadAd
 * caches the LoadParams, builds AdSettings and then an AdRequest, clears the previous ad's state,
 * asks the AdRepository for a presenter, holds it weakly and passes it to onAdLoaded, with
 * failures sent to onError; the chain is subscribed on the io executor. holdPresenter gives
 * AutoReloadPolicy a reload action that repeats loadAd with the cached params, or parks it in
 * pendingAction while the view lacks window focus, and runPendingAction replays it once focus
 * returns. Reads of the params, reload interval and presenter ids, interval changes and teardown
 * go through ThreadDispatcher, and destroy stops reloading and releases the presenter.
 */
package com.smaato.sdk.banner.widget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.core.KeyValuePairs;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdRequest;
import com.smaato.sdk.core.ad.AdSettings;
import com.smaato.sdk.core.ad.AutoReloadPolicy;
import com.smaato.sdk.core.ad.SharedKeyValuePairsHolder;
import com.smaato.sdk.core.ad.UserInfo;
import com.smaato.sdk.core.ad.UserInfoSupplier;
import com.smaato.sdk.core.appbgdetection.AppBackgroundAwareHandler;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.NetworkStateMonitor;
import com.smaato.sdk.core.repository.AdRepository;
import com.smaato.sdk.core.repository.AdRequestParams;
import com.smaato.sdk.core.repository.RawDataStrategyFactory;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.core.util.fi.NullableSupplier;
import com.smaato.sdk.core.util.memory.LeakProtection;
import com.smaato.sdk.core.util.notifier.ChangeNotifier;
import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Publisher;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

/**
 * @see BannerView
 */
public final class BannerViewLoader {

    /**
     * Inputs of one load request, all nullable; loadAd caches the instance so a reload repeats the
     * latest publisher, ad space, size and mediation values stored.
     */
    static final class LoadParams {

        @Nullable
        final String publisherId;

        @Nullable
        final String adSpaceId;

        @Nullable
        final BannerAdSize adSize;

        @Nullable
        final String mediationNetworkName;

        @Nullable
        final String mediationNetworkSdkVersion;

        @Nullable
        final String mediationAdapterVersion;

        /**
         * Passed with the ad space id to RawDataStrategyFactory when the repository load spec is
         * built.
         */
        @Nullable
        final AdRequestParams requestParams;

        LoadParams(@Nullable AdRequestParams requestParams,
               @Nullable String publisherId,
               @Nullable String adSpaceId,
               @Nullable BannerAdSize adSize,
               @Nullable String mediationNetworkName,
               @Nullable String mediationNetworkSdkVersion,
               @Nullable String mediationAdapterVersion) {
            this.publisherId = publisherId;
            this.adSpaceId = adSpaceId;
            this.adSize = adSize;
            this.mediationNetworkName = mediationNetworkName;
            this.mediationNetworkSdkVersion = mediationNetworkSdkVersion;
            this.mediationAdapterVersion = mediationAdapterVersion;
            this.requestParams = requestParams;
        }
    }

    @NonNull
    private AdRepository adRepository;

    @NonNull
    private Flow.Executors executors;

    /**
     * Held weakly so the loader does not keep the view alive; while it is empty the reload action
     * parks the reload instead of loading.
     */
    @NonNull
    private WeakReference<BannerView> bannerViewRef;

    @NonNull
    private SharedKeyValuePairsHolder keyValuePairsHolder;

    @NonNull
    private RawDataStrategyFactory rawDataStrategyFactory;

    @NonNull
    private LeakProtection leakProtection;

    @NonNull
    private AutoReloadPolicy autoReloadPolicy;

    @NonNull
    private UserInfoSupplier userInfoSupplier;

    /**
     * Reload deferred because the view was missing or unfocused; clearAdState empties it at the
     * repository step of each load.
     */
    @NonNull
    private AtomicReference<Runnable> pendingAction;

    /**
     * Reload currently given to AutoReloadPolicy; replaced by each loaded ad and set to null by
     * stopReloadTimer.
     */
    @NonNull
    private AtomicReference<Runnable> reloadAction;

    @NonNull
    private AppBackgroundAwareHandler appBackgroundHandler;

    @NonNull
    private NetworkStateMonitor networkStateMonitor;

    @Nullable
    private ChangeNotifier.Listener<Boolean> networkStateListener;

    /**
     * Weak reference to the last loaded presenter; the session and creative id getters return null
     * once it is cleared or collected.
     */
    @NonNull
    private WeakReference<AdPresenter> presenterRef;

    @NonNull
    private Consumer<Throwable> onError;

    @NonNull
    private ThreadDispatcher threadDispatcher;

    @NonNull
    private Consumer<AdPresenter> onAdLoaded;

    @NonNull
    private Logger logger;

    /**
     * Written by storeLoadParams as the first step of each load, and read by the reload action and
     * getLoadParamsSafe.
     */
    @Nullable
    private LoadParams loadParams;

    BannerViewLoader(@NonNull AdRepository adRepository, @NonNull Flow.Executors executors,
            @NonNull SharedKeyValuePairsHolder keyValuePairsHolder, @NonNull RawDataStrategyFactory rawDataStrategyFactory,
            @NonNull LeakProtection leakProtection, @NonNull AutoReloadPolicy autoReloadPolicy,
            @NonNull UserInfoSupplier userInfoSupplier, @NonNull AppBackgroundAwareHandler appBackgroundHandler,
            @NonNull NetworkStateMonitor networkStateMonitor, @NonNull Consumer<Throwable> onError,
            @NonNull ThreadDispatcher threadDispatcher, @NonNull Consumer<AdPresenter> onAdLoaded,
            @NonNull Logger logger) {
        this.adRepository = adRepository;
        this.executors = executors;
        this.keyValuePairsHolder = keyValuePairsHolder;
        this.rawDataStrategyFactory = rawDataStrategyFactory;
        this.leakProtection = leakProtection;
        this.autoReloadPolicy = autoReloadPolicy;
        this.userInfoSupplier = userInfoSupplier;
        this.appBackgroundHandler = appBackgroundHandler;
        this.networkStateMonitor = networkStateMonitor;
        this.onError = onError;
        this.threadDispatcher = threadDispatcher;
        this.onAdLoaded = onAdLoaded;
        this.logger = logger;
        // Both references start empty so get() returns null before attachView or a first load,
        // without null checks on the references themselves.
        this.bannerViewRef = new WeakReference<>(null);
        this.presenterRef = new WeakReference<>(null);
        this.pendingAction = new AtomicReference<>();
        this.reloadAction = new AtomicReference<>();
    }

    @Nullable
    final LoadParams getLoadParamsSafe() {
        // Null before the first load, or if the thread waiting on ThreadDispatcher is interrupted.
        return dispatchSupplier(this::getLoadParams);
    }

    @Nullable
    private LoadParams getLoadParams() {
        return this.loadParams;
    }

    final void attachView(@NonNull final BannerView bannerView) {
        Objects.requireNonNull(bannerView, "Parameter bannerView cannot be null for BannerViewLoader::attachView");

        // The reference and the leak listener are set on the main executor, so attachView may
        // return before they take effect.
        Flow.fromAction(() -> {
            this.bannerViewRef = new WeakReference<>(bannerView);
            this.leakProtection.listenToObject(bannerView, this::destroy);
        }).subscribeOn(executors.main())
                .subscribe();
    }

    /**
     * A pending reload runs on the main executor only when hasFocus is true; it is not reset here,
     * but the loadAd it starts clears it in clearAdState once that load reaches the repository
     * step.
     */
    final void runPendingAction(final boolean hasFocus) {
        (hasFocus
                ? Flow.maybe(pendingAction::get).flatMap(Flow::fromAction)
                : Flow.<Void>empty())
                .subscribeOn(executors.main())
                .subscribe();
    }

    final void loadAd(@NonNull LoadParams loadParams) {
        // Sanity
        Objects.requireNonNull(loadParams);

        // Read synchronously, so this request uses the pairs present at call time and a later
        // setKeyValuePairs affects only later loads.
        final KeyValuePairs keyValuePairs = keyValuePairsHolder.getKeyValuePairs();

        // Steps run in order: cache params, build settings, build request, clear old state and
        // load, then keep the presenter and set the reload before onAdLoaded sees it; an error
        // from any step is passed to onError.
        Flow.single(() -> storeLoadParams(loadParams))
                .flatMap(this::createSettingsFlow)
                .flatMap(adSettings -> startAdRequest(keyValuePairs, adSettings))
                .flatMap(adRequest -> loadFromRepository(loadParams, adRequest))
                .doOnNext(this::holdPresenter)
                .doOnNext(onAdLoaded)
                .doOnError(onError)
                .subscribeOn(executors.io())
                .observeOn(executors.main())
                .subscribe();
    }

    /**
     * Returns its argument so the cached params flow on into createSettingsFlow.
     */
    private LoadParams storeLoadParams(@NonNull LoadParams loadParams) {
        // Cache load params
        this.loadParams = loadParams;
        return loadParams;
    }

    /**
     * A reload that fires while no attached view has window focus waits as the pending action.
     */
    private void holdPresenter(@NonNull AdPresenter presenter) {
        // Replaced per load, so the session and creative ids refer to the most recently loaded
        // presenter.
        this.presenterRef = new WeakReference<>(presenter);
        // Re-reads the cached params when it runs, so a reload uses whatever the latest loadAd
        // stored.
        final Runnable reload = () -> loadAd(getLoadParams());
        reloadAction.set(() -> {
            final BannerView bannerView = bannerViewRef.get();
            // Example: if the view was collected or has lost focus when the timer fires, the
            // reload is parked and runPendingAction performs it once focus returns.
            if (bannerView != null && bannerView.hasWindowFocus()) {
                reload.run();
            } else {
                pendingAction.set(reload);
            }
        });
        // Restarts the policy with the new action on the main thread; runOnMainThread blocks the
        // load chain until that is done unless the wait is interrupted.
        threadDispatcher.runOnMainThread(() -> autoReloadPolicy.startWithAction(reloadAction.get()));
    }

    private Publisher<AdRequest> startAdRequest(@NonNull KeyValuePairs keyValuePairs,
                                                @NonNull AdSettings adSettings) {

        // User info is taken when the request stage starts, after the settings were built.
        final UserInfo userInfo = userInfoSupplier.get();

        return Flow.create(emitter -> emitAdRequest(adSettings, userInfo, keyValuePairs, emitter));
    }

    private Publisher<? extends AdPresenter> loadFromRepository(@NonNull LoadParams loadParams, @NonNull AdRequest adRequest) {
        // Drops the pending action, background handler, network listener and reload timer of the
        // previous ad on the main thread before the new load starts.
        threadDispatcher.runOnMainThread(this::clearAdState);

        final String adSpaceId = adRequest.adSettings.getAdSpaceId();

        // Publisher and ad space ids come from the built settings, which copied them from
        // loadParams; a raw-data strategy is created per load from the ad space id and the request
        // params.
        final BannerLoadSpec loadSpec = new BannerLoadSpec(adRequest.adSettings.getPublisherId(),
                adSpaceId, rawDataStrategyFactory.create(adSpaceId, loadParams.requestParams), loadParams.adSize);

        return adRepository.loadAd(loadSpec, adRequest);
    }

    private void emitAdSettings(@NonNull LoadParams loadParams, @NonNull Flow.Emitter<AdSettings> emitter) {
        // Building inside Flow.single lets a builder exception be caught and turned into an error
        // on the outer emitter instead of escaping the chain.
        Flow.single(() -> buildAdSettings(loadParams))
                .subscribe(emitter::onNext, e -> emitSettingsError(emitter, e));
    }

    @NonNull
    private Flow<AdSettings> createSettingsFlow(@NonNull LoadParams loadParams) {
        return Flow.create(emitter -> emitAdSettings(loadParams, emitter));
    }

    /**
     * The format is fixed to DISPLAY, and the dimension is null when no ad size was given.
     */
    private static AdSettings buildAdSettings(@NonNull LoadParams loadParams) {
        return new AdSettings.Builder()
                .setPublisherId(loadParams.publisherId)
                .setAdSpaceId(loadParams.adSpaceId)
                .setAdFormat(AdFormat.DISPLAY)
                .setAdDimension(loadParams.adSize != null ? loadParams.adSize.adDimension : null)
                .setMediationNetworkName(loadParams.mediationNetworkName)
                .setMediationNetworkSDKVersion(loadParams.mediationNetworkSdkVersion)
                .setMediationAdapterVersion(loadParams.mediationAdapterVersion)
                .build();
    }

    private void emitSettingsError(Flow.Emitter<AdSettings> emitter, Throwable e) {
        logger.error(LogDomain.WIDGET, e.getMessage(), e);
        // Logs the cause, then reports it as a BAD_REQUEST AdLoaderException, so onError gets one
        // error type for settings failures.
        emitter.onError(new AdLoaderException(AdLoader.Error.BAD_REQUEST, new Exception(e)));
    }

    private void emitAdRequest(AdSettings adSettings,
                               UserInfo userInfo,
                               KeyValuePairs keyValuePairs,
                               Flow.Emitter<AdRequest> emitter) {

        Flow.single(() -> buildAdRequest(adSettings, userInfo, keyValuePairs))
                .subscribe(emitter::onNext, e -> emitRequestError(emitter, e));
    }

    private static AdRequest buildAdRequest(AdSettings adSettings, UserInfo userInfo, KeyValuePairs keyValuePairs) {
        return new AdRequest.Builder()
                .setAdSettings(adSettings)
                .setUserInfo(userInfo)
                .setKeyValuePairs(keyValuePairs)
                .build();
    }

    private void emitRequestError(Flow.Emitter<AdRequest> emitter, Throwable e) {
        logger.error(LogDomain.WIDGET, e.getMessage(), e);
        // Same mapping as emitSettingsError, applied to failures while building the request.
        emitter.onError(new AdLoaderException(AdLoader.Error.BAD_REQUEST, new Exception(e)));
    }

    /**
     * Called before each repository load and from releaseResources; afterwards no reload is
     * parked, held in reloadAction or timed.
     */
    private void clearAdState() {
        pendingAction.set(null);
        appBackgroundHandler.stop();
        networkStateMonitor.getNetworkStateChangeNotifier().removeListener(networkStateListener);
        networkStateListener = null;
        stopReloadTimer();
    }

    final int getReloadInterval() {
        // If the dispatched read yields null, for example because the waiting thread was
        // interrupted, the interval is read again directly on the calling thread.
        final Integer interval = dispatchSupplier(this::readReloadInterval);
        return interval != null ? interval : readReloadInterval();
    }

    private Integer readReloadInterval() {
        return autoReloadPolicy.getAutoReloadInterval();
    }

    final void setReloadInterval(final int reloadIntervalInSec) {
        // Blocks the caller until the value is applied, unless the wait is interrupted.
        threadDispatcher.runOnMainThread(() -> applyReloadInterval(reloadIntervalInSec));
    }

    private void applyReloadInterval(int reloadIntervalInSec) {
        autoReloadPolicy.setAutoReloadInterval(reloadIntervalInSec);
        // Restarts the timer with the current reload action so the new interval applies at once;
        // before the first ad, or after clearAdState, that action is null.
        autoReloadPolicy.startWithAction(reloadAction.get());
    }

    @Nullable
    final String getSessionId() {
        return dispatchSupplier(this::readSessionId);
    }

    private String readSessionId() {
        // Null before the first ad, after destroy clears the reference, or once the presenter is
        // collected.
        AdPresenter presenter = presenterRef.get();
        if (presenter == null) {
            return null;
        }
        return presenter.getSessionId();
    }

    @Nullable
    final String getCreativeId() {
        return dispatchSupplier(this::readCreativeId);
    }

    private String readCreativeId() {
        // Same null cases as readSessionId.
        AdPresenter presenter = presenterRef.get();
        if (presenter == null) {
            return null;
        }
        return presenter.getCreativeId();
    }

    private void stopReloadTimer() {
        // Both the action and the timer are dropped, so no reload from the previous ad can fire.
        reloadAction.set(null);
        autoReloadPolicy.stopTimer();
    }

    /**
     * Must be called when BannerView instance is no longer required.
     * Stops auto-reload logic if any.
     * Also invoked through {@link LeakProtection} once the attached BannerView
     * instance is garbage collected.
     */
    final void destroy() {
        // Runs through ThreadDispatcher, so a caller off the main thread waits for teardown to
        // finish.
        threadDispatcher.runOnMainThread(this::releaseResources);
    }

    private void releaseResources() {
        // Stops reloads first, then releases the presenter if still reachable, then clears both
        // references so the id getters return null.
        clearAdState();
        Objects.onNotNull(presenterRef.get(), AdPresenter::release);
        presenterRef.clear();
        bannerViewRef.clear();
    }

    @Nullable
    final KeyValuePairs getKeyValuePairs() {
        // Read and written directly on the holder without ThreadDispatcher; loadAd reads it at
        // call time.
        return keyValuePairsHolder.getKeyValuePairs();
    }

    final void setKeyValuePairs(@Nullable KeyValuePairs keyValuePairs) {
        keyValuePairsHolder.setKeyValuePairs(keyValuePairs);
    }

    @Nullable
    private <T> T dispatchSupplier(@NonNull NullableSupplier<T> supplier) {
        // Blocks a caller off the main thread until the supplier has run, and yields null if that
        // wait is interrupted.
        return threadDispatcher.supplyOnMainThread(supplier);
    }
}
