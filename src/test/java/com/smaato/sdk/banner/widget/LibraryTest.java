/*
 * Robolectric tests for the banner loader and its helpers. JUnit makes a new instance per test, so
 * each test gets a fresh loader from BannerExample.newLoader, and the lists start empty. The
 * loader's repository records each AdRequest before delegating to StubAdRepository, its io runs
 * inline and its callbacks append to lists, so assertions can follow right after loadAd. Timed
 * work on the main Looper is driven by idleFor. Later tests cover ThreadDispatcher, the rewarded
 * presenter repository, AdSettings checks, Flow errors and AutoReloadPolicy.
 */
package com.smaato.sdk.banner.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.smaato.sdk.core.KeyValuePairs;
import com.smaato.sdk.core.ad.*;
import com.smaato.sdk.core.util.StateMachine;
import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.rewarded.repository.PresenterStateListener;
import com.smaato.sdk.rewarded.repository.RewardedPresenterRepository;
import com.smaato.sdk.stubs.StubAdRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final List<AdRequest> requests = new ArrayList<>();
    private final List<AdPresenter> loaded = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();
    // io runs inline, so a load has ended when loadAd returns
    private final BannerViewLoader loader = BannerExample.newLoader((spec, request) -> {
        // Recorded before delegating, so requests.size() counts every load that reached the
        // repository, reloads included.
        requests.add(request);
        return new StubAdRepository().loadAd(spec, request);
    }, Runnable::run, errors::add, loaded::add);
    private BannerView view;

    private static BannerViewLoader.LoadParams params(String adSpaceId) {
        return new BannerViewLoader.LoadParams(null, "pub", adSpaceId, null, null, null, null);
    }

    private void idleFor(int seconds) {
        // Runs the main-Looper tasks due within the given time, so idleFor(30) fires a 30 s reload
        // and idleFor(0) runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private boolean released() {
        // Looks only at the first loaded presenter and throws IndexOutOfBoundsException if nothing
        // loaded.
        return ((StubAdRepository.StubPresenter) loaded.get(0)).released;
    }

    @Test
    public void loadAdHandsThePresenterOfTheRequestToOnAdLoaded() {
        loader.loadAd(params("space"));
        // StubAdRepository joins publisher and ad space with a slash, so "pub/space" ties the
        // presenter to this request.
        assertEquals("pub/space", loaded.get(0).getCreativeId());
        assertEquals("space", requests.get(0).adSettings.getAdSpaceId());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void loadWithoutAdSpaceIsLoggedAndReachesOnErrorAsBadRequest() {
        loader.loadAd(params(""));
        assertEquals(AdLoader.Error.BAD_REQUEST, ((AdLoaderException) errors.get(0)).getErrorType());
        // Logger tags entries with the domain name, so an entry under WIDGET shows that the
        // failure was logged.
        assertFalse(ShadowLog.getLogsForTag("WIDGET").isEmpty());
        // No request reached the repository, so the empty ad space was rejected before the
        // repository was called.
        assertTrue(loaded.isEmpty() && requests.isEmpty());
    }

    @Test
    public void idsAreTheLoadedAdsUntilDestroyReleasesItAndStopsTheReload() {
        assertNull(loader.getSessionId());
        assertNull(loader.getCreativeId());
        loader.setReloadInterval(30);
        loader.loadAd(params("space"));
        assertEquals(loaded.get(0).getSessionId(), loader.getSessionId());
        assertEquals("pub/space", loader.getCreativeId());
        loader.destroy();
        // destroy releases the presenter and clears both ids.
        assertTrue(released());
        assertNull(loader.getSessionId());
        assertNull(loader.getCreativeId());
        // Twice the 30 s interval passes without a second request, so destroy also stopped the
        // reload timer.
        idleFor(60);
        assertEquals(1, requests.size());
    }

    @Test
    public void keyValuePairsReachTheNextRequest() {
        final KeyValuePairs pairs = new KeyValuePairs();
        loader.setKeyValuePairs(pairs);
        assertSame(pairs, loader.getKeyValuePairs());
        loader.loadAd(params("space"));
        assertSame(pairs, requests.get(0).keyValuePairs);
    }

    @Test
    public void adLoadsAgainWithTheCachedParamsOnceTheIntervalPasses() {
        view = BannerExample.focusedView();
        loader.attachView(view);
        loader.setReloadInterval(30);
        assertEquals(30, loader.getReloadInterval());
        final BannerViewLoader.LoadParams params = params("space");
        loader.loadAd(params);
        // 29 s is one short of the 30 s interval, so there is still only one request. One more
        // second reaches the interval, and a second ad loads.
        idleFor(29);
        assertEquals(1, requests.size());
        idleFor(1);
        assertEquals(2, loaded.size());
        // The reload kept the very LoadParams object that the first load used.
        assertSame(params, loader.getLoadParamsSafe());
    }

    @Test
    public void reloadWithoutWindowFocusWaitsUntilRunPendingAction() {
        // A view built on the application context and never placed in a window has no focus, so
        // the due reload is held back.
        view = new BannerView(RuntimeEnvironment.getApplication());
        loader.attachView(view);
        loader.setReloadInterval(30);
        loader.loadAd(params("space"));
        idleFor(30);
        // false leaves the held reload waiting; true runs it, and the count rises to 2.
        loader.runPendingAction(false);
        idleFor(0);
        assertEquals(1, requests.size());
        loader.runPendingAction(true);
        idleFor(0);
        assertEquals(2, requests.size());
    }

    @Test
    public void loaderDestroysItselfOnceTheAttachedViewIsCollected() throws InterruptedException {
        loader.loadAd(params("space"));
        // The test keeps no reference to this view, so a collection can reclaim it.
        loader.attachView(new BannerView(RuntimeEnvironment.getApplication()));
        // Up to 200 rounds of 10 ms, about 2 s in all. Each round asks for a collection, gives
        // other threads time, then idles the main Looper, and the loop stops once the presenter is
        // released.
        for (int i = 0; i < 200 && !released(); i++) {
            System.gc();
            Thread.sleep(10);
            idleFor(0);
        }
        // A null session id after the release matches what destroy does in the test above.
        assertNull(loader.getSessionId());
    }

    @Test
    public void threadDispatcherRunsInlineOnMainAndHandsMainsResultToAnotherThread() throws Exception {
        final ThreadDispatcher dispatcher = new ThreadDispatcher(new Handler(Looper.getMainLooper())::post);
        final List<Thread> ran = new ArrayList<>();
        // Called from the test thread, which runs the main Looper under Robolectric; the action
        // runs inline and the call returns true.
        assertTrue(dispatcher.runOnMainThread(() -> ran.add(Thread.currentThread())));
        // From another thread, supplyOnMainThread waits on the main Looper, so the loop below
        // idles it until the task finishes; without that the task would not finish.
        final FutureTask<Thread> task = new FutureTask<>(() -> dispatcher.supplyOnMainThread(Thread::currentThread));
        new Thread(task).start();
        while (!task.isDone()) {
            idleFor(0);
        }
        assertEquals(List.of(Thread.currentThread()), ran);
        assertSame(Thread.currentThread(), task.get());
    }

    @Test
    public void addPresenterRegistersItsListenerAndTheSameIdReplaces() {
        final List<Object> listeners = new ArrayList<>();
        // Overrides addStateListener to record listeners, so the test can see what addPresenter
        // registered.
        final AdInteractor interactor = new AdInteractor() {
            @Override
            public void addStateListener(StateMachine.Listener<AdStateMachine.State> listener) {
                listeners.add(listener);
            }
        };
        // Only getAdInteractor is called on a presenter here.
        final RewardedAdPresenter first = (RewardedAdPresenter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RewardedAdPresenter.class}, (proxy, method, args) -> interactor);
        loader.loadAd(params("space"));
        final RewardedAdPresenter second = (RewardedAdPresenter) loaded.get(0);
        final RewardedPresenterRepository presenters = new RewardedPresenterRepository();
        presenters.addPresenter(first, "id");
        assertSame(first, presenters.getPresenter("id"));
        assertTrue(listeners.get(0) instanceof PresenterStateListener);
        // Adding under the same id replaces the first presenter; an id never added gives null.
        presenters.addPresenter(second, "id");
        assertSame(second, presenters.getPresenter("id"));
        assertNull(presenters.getPresenter("unknown"));
    }

    @Test
    public void adSettingsNeedPublisherIdAdSpaceIdAndFormat() {
        // A missing publisher id fails build, and so does a missing format with both ids set.
        assertThrows(IllegalStateException.class,
                new AdSettings.Builder().setAdSpaceId("space").setAdFormat(AdFormat.DISPLAY)::build);
        assertThrows(IllegalStateException.class,
                new AdSettings.Builder().setPublisherId("pub").setAdSpaceId("space")::build);
    }

    @Test
    public void throwingCallableOrMapperReachesOnError() {
        final RuntimeException failure = new RuntimeException();
        Flow.single(() -> {
            throw failure;
        }).subscribe(value -> fail(), errors::add);
        // The mapper runs inside single, so its exception reaches onError just as a throwing
        // callable's does; errors then holds the same exception twice.
        Flow.single(() -> 1).flatMap(value -> {
            throw failure;
        }).subscribe(value -> fail(), errors::add);
        assertEquals(List.of(failure, failure), errors);
    }

    @Test
    public void autoReloadDoesNotStartWithoutActionOrInterval() {
        final AutoReloadPolicy policy = new AutoReloadPolicy();
        final List<String> runs = new ArrayList<>();
        // An interval of 0 schedules nothing. An interval of 10 with a null action schedules
        // nothing either, so 120 s pass with no run.
        policy.startWithAction(() -> runs.add("ran"));
        idleFor(60);
        policy.setAutoReloadInterval(10);
        policy.startWithAction(null);
        idleFor(60);
        assertEquals(List.of(), runs);
    }
}
