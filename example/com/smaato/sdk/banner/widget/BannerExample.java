/*
 * Runs the banner loader inside a Robolectric host against StubAdRepository and prints what each
 * load gives. newLoader builds a BannerViewLoader whose main executor posts to the main Looper and
 * whose io executor the caller chooses. focusedView gives a BannerView in a focused activity
 * window. run loads once per ad space, idles the main Looper until either callback has put a
 * result in a shared queue, then hands the last loaded presenter to a RewardedPresenterRepository
 * and destroys the loader.
 */
package com.smaato.sdk.banner.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.core.KeyValuePairs;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AutoReloadPolicy;
import com.smaato.sdk.core.ad.RewardedAdPresenter;
import com.smaato.sdk.core.ad.SharedKeyValuePairsHolder;
import com.smaato.sdk.core.ad.UserInfoSupplier;
import com.smaato.sdk.core.appbgdetection.AppBackgroundAwareHandler;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.NetworkStateMonitor;
import com.smaato.sdk.core.repository.AdRepository;
import com.smaato.sdk.core.repository.RawDataStrategyFactory;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.core.util.memory.LeakProtection;
import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.rewarded.repository.RewardedPresenterRepository;
import com.smaato.sdk.stubs.StubAdRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Starts the library with Robolectric as its host: -Dpublisher, -DadSpaces (comma separated, an
 * empty one shows a bad request) and -Dsize (a BannerAdSize).
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

    // Wires the loader as an app would, the main executor on the main Looper.
    static BannerViewLoader newLoader(AdRepository repository, Executor io, Consumer<Throwable> onError,
                                      Consumer<AdPresenter> onAdLoaded) {
        // Work sent to this executor runs only when the main Looper is idled, which run and
        // LibraryTest do through Robolectric's shadow.
        final Executor main = new Handler(Looper.getMainLooper())::post;
        return new BannerViewLoader(repository, new Flow.Executors(main, io), new SharedKeyValuePairsHolder(),
                new RawDataStrategyFactory(), new LeakProtection(), new AutoReloadPolicy(), new UserInfoSupplier(),
                new AppBackgroundAwareHandler(), new NetworkStateMonitor(), onError, new ThreadDispatcher(main),
                onAdLoaded, new Logger());
    }

    static BannerView focusedView() {
        final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        final BannerView bannerView = new BannerView(activity.get());
        activity.get().setContentView(bannerView);
        // Marks the window focused, so hasWindowFocus is true; LibraryTest shows that a view
        // without focus holds a due reload back until runPendingAction(true).
        activity.windowFocusChanged(true);
        return bannerView;
    }

    @Test
    public void run() throws Exception {
        // onError and onAdLoaded both add to this queue, so each pass of the loop below takes
        // whichever result came first.
        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        final BannerViewLoader loader = newLoader(new StubAdRepository(), Executors.newCachedThreadPool(),
                results::add, results::add);
        final BannerView bannerView = focusedView();
        loader.attachView(bannerView);
        loader.setKeyValuePairs(new KeyValuePairs());
        System.out.println("key-value pairs: " + loader.getKeyValuePairs());
        loader.setReloadInterval(60);
        System.out.println("reload interval: " + loader.getReloadInterval() + " s");
        final BannerAdSize size = BannerAdSize.valueOf(System.getProperty("size", "XX_LARGE_320x50"));
        AdPresenter loaded = null;
        // The limit -1 keeps empty entries. The default empty property gives one load with an
        // empty ad space id, and "a,,b" gives three loads with an empty middle one; LibraryTest
        // shows an empty id ending in onError as BAD_REQUEST.
        for (String adSpaceId : System.getProperty("adSpaces", "").split(",", -1)) {
            loader.loadAd(new BannerViewLoader.LoadParams(null, System.getProperty("publisher"), adSpaceId,
                    size, null, null, null));
            Object result;
            // Idles the main Looper until a callback has queued a result; if neither callback ever
            // fires, the loop does not end.
            while ((result = results.poll()) == null) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Keeps the last presenter that loaded, so an error on a later ad space does not drop
            // it.
            loaded = result instanceof AdPresenter ? (AdPresenter) result : loaded;
            System.out.println("ad space '" + adSpaceId + "': " + (result instanceof AdLoaderException
                    ? "onError " + ((AdLoaderException) result).getErrorType()
                    : "creative id " + loader.getCreativeId() + ", session id " + loader.getSessionId()));
        }
        final RewardedPresenterRepository repository = new RewardedPresenterRepository();
        // The cast holds for StubAdRepository's presenters, which implement RewardedAdPresenter.
        repository.addPresenter((RewardedAdPresenter) loaded, "id");
        System.out.println("getPresenter: " + repository.getPresenter("id").getCreativeId()
                + ", for an unknown id: " + repository.getPresenter("unknown"));
        loader.destroy();
        // LibraryTest shows destroy clearing the session id, so the second value prints as null.
        System.out.println("view focused: " + bannerView.hasWindowFocus() + ", after destroy, session id: "
                + loader.getSessionId());
    }
}
