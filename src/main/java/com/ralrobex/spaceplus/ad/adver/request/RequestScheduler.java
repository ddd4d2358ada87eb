/*
 * Schedules ad requests so each placement key has one cached request. submit either parks the
 * request as paused or checks it against the cached request for its key. A newer request cancels a
 * failed one, and is dropped while the cached one is running. Otherwise it is cached and run:
 * IMMEDIATE requests go straight to a cached thread pool, and the rest wait getDelay seconds on a
 * timer pool before going to a two-thread pool. pause blocks non-exempt keys, and resume releases
 * parked requests through dispatch.
 */
package com.ralrobex.spaceplus.ad.adver.request;

import com.ralrobex.spaceplus.ad.adver.ad.AdConfig;
import com.ralrobex.spaceplus.base.utils.DebugConfig;
import com.ralsadex.framework.log.NLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class RequestScheduler {
    private static final String TAG = AdConfig.TAG;

    private final static int TASK_THREAD_POOL_SIZE = 2;

    private static ScheduledExecutorService scheduledExecutor;
    private static ExecutorService instantExecutor;
    public final static ExecutorService requestExecutor;

    /**
     * Volatile so a pause or resume on one thread is seen by threads calling submit.
     */
    private volatile boolean paused;

    private ExecutorService executor;

    private RequestCache cache;

    static {
        // Unbounded and priority-ordered, so queued RequestTasks run in their Comparable order.
        // With no capacity limit, the pool never grows past two threads.
        BlockingQueue<Runnable> mWorkQueue = new
                PriorityBlockingQueue<>();
        requestExecutor = new ThreadPoolExecutor(TASK_THREAD_POOL_SIZE, TASK_THREAD_POOL_SIZE, 0, TimeUnit.SECONDS,
                mWorkQueue, new NamedThreadFactory("RequestThread-"));
        // These threads only wait out the delay; the task itself runs on executor.
        scheduledExecutor = Executors.newScheduledThreadPool(30);
        instantExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("InstantRequestThread-"));
    }

    private RequestScheduler() {
        paused = false;
        executor = requestExecutor;
        cache = new RequestCache();
    }

    /**
     * The holder class is initialised on the first getInstance call, which gives lazy, thread-safe
     * creation with no locking.
     */
    private static class SingletonHolder {
        private static RequestScheduler instance = new RequestScheduler();
    }

    public static RequestScheduler getInstance() {
        return SingletonHolder.instance;
    }

    public void submit(final Request request) {
        //暂停期间,非豁免广告位的请求只标记为暂停,不执行
        if (shouldBlock(request.getKey())) {
            if (DebugConfig.isDebug()) {
                NLog.i(TAG, "execute is stopped, key is %s", request.getKey());
            }
            // The request is cached but not run, and it waits there until resume calls
            // cancelPaused.
            request.setStatus(Request.Status.PAUSE);
            cache.put(request.getKey(), request);
        } else {
            // May be null; isSameSequence then returns true, so the checks below are skipped.
            Request cacheRequest = getRequest(request.getKey());
            //如果有新的请求,缓存池里失败的请求被设置成取消
            if (!isSameSequence(request, cacheRequest)) {
                if (cacheRequest.getStatus() == Request.Status.FAILURE) {
                    cacheRequest.cancel();
                    NLog.e("filemanagertest_adsdk", "ad key: " + request.getKey() + " ,With new requests, requests in the cache pool have been canceled" + cacheRequest.getSequence());
                    if (DebugConfig.isDebug()) {
                        NLog.i(TAG, "广告位 key=" + request.getKey() + "有新的请求,缓存池里的请求cacheRequest.mSequence=" + cacheRequest.getSequence() + " 被设置成取消 ");
                    }
                } //如果有新的请求,同一时刻不允许重复请求
                else if (cacheRequest.isRunning()) {
                    if (DebugConfig.isDebug()) {
                        NLog.i(TAG, "广告位 key=" + cacheRequest.getKey() + ",cacheRequest.mSequence=" +
                                cacheRequest.getSequence() + " 正在请求中,,request.mSequence=" + request.getSequence() + "同一时刻不能再次请求 ");
                    }
                    NLog.e("filemanagertest_adsdk", "ad key: " + cacheRequest.getKey() + "In request,No more requests at the same time,Filter out without adding cache pool");
                    return;
                }
            }
            // Replaces any earlier request under this key, including a failed one just cancelled.
            // Put before the task starts, so a task that ends at once is not put back afterwards.
            cache.put(request.getKey(), request);
            // Any other cached status, such as SUCCESS or PAUSE, falls through here and is
            // replaced, so cancelPaused no longer sees the old request.
            if (request.getPriority() == Request.Priority.IMMEDIATE) {
                if (DebugConfig.isDebug()) {
                    NLog.i(TAG, "广告位 key=" + request.getKey() + ",request.mSequence=" +
                            request.getSequence() + " 请求立即执行 ");
                }
                instantExecutor.execute(request.getTask());
            } else {
                scheduledExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // After the delay the task may still queue behind other tasks for the two
                        // threads.
                        executor.execute(request.getTask());
                    }
                }, request.getDelay(), TimeUnit.SECONDS);
            }
        }
        if (DebugConfig.isDebug()) {
            NLog.i(TAG, "广告位 key=" + request.getKey() + ",request.mSequence=" + request.getSequence() + " 请求进入请求池 ");
        }
    }

    private boolean isSameSequence(Request request, Request cacheRequest) {
        // Uses equals because the sequences are boxed Integers, and == would compare object
        // identity once values leave the small cached range.
        return cacheRequest == null || cacheRequest.getSequence().equals(request.getSequence());
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger counter = new AtomicInteger(1);
        private String namePrefix;

        public NamedThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1, giving names such as RequestThread-1 and
            // RequestThread-2.
            return new NamedThread(r, counter.getAndIncrement(), namePrefix);
        }
    }

    private static class NamedThread extends Thread {

        public NamedThread(Runnable r, int counter, String namePrefix) {
            super(r);
            setName(namePrefix + counter);
        }

        @Override
        public void run() {
            // Each pool thread lowers itself to background priority before running any task.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }

    public int nextSequence() {
        return cache.nextSequence();
    }

    public Request getRequest(String key) {
        return cache.get(key);
    }

    public void removeRequest(Request request) {
        cache.remove(request.getKey());
    }

    public void pause() {
        paused = true;
        if (DebugConfig.isDebug()) {
            NLog.i(TAG, "通知暂停缓存池的请求");
        }
    }

    public void resume() {
        paused = false;
        if (DebugConfig.isDebug()) {
            NLog.i(TAG, "通知恢复缓存池的请求");

        }
        // Runs after paused is cleared, so the requests dispatch resubmits are no longer blocked.
        cancelPaused();
    }

    public void logPendingRequests() {
        cache.logAll();
    }

    private boolean shouldBlock(String key) {
        return paused && !RequestCache.isRegistered(key);
    }

    public void cancelPaused() {
        // A copy: dispatch may remove a request from the cache while this loop runs.
        Collection<Request> requests = new ArrayList<>(cache.getAll());
        if (requests != null && requests.size() > 0) {
            for (Request request : requests) {
                if (DebugConfig.isDebug()) {
                    NLog.i(TAG, "finish request, key is %s", request.getKey());
                }

                if (request.getStatus() == Request.Status.PAUSE) {
                    // Code -100 leaves retry allowed and makes getDelay return 0. dispatch then
                    // resubmits the request at LOW priority with no wait if the retry policy
                    // agrees, and otherwise removes it from the cache.
                    request.onError(-100);
                    request.dispatch();
                }
            }
        }
    }
}
