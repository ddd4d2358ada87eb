/*
 * Holds one ad request under a placement key, together with its priority, the task that runs it
 * and its retry policy. On construction it takes a sequence number from the scheduler and attaches
 * itself to the task. After a run, onError records the failure code and may cancel further
 * retries, getDelay turns that code into a wait in seconds, and dispatch uses the status to either
 * resubmit the request or drop it from the scheduler's cache.
 */
package com.ralrobex.spaceplus.ad.adver.request;

import com.ralrobex.spaceplus.ad.adver.ad.AdConfig;
import com.ralrobex.spaceplus.ad.adver.ad.AdKey;
import com.ralrobex.spaceplus.ad.adver.ad.AdManager;
import com.ralrobex.spaceplus.base.utils.DebugConfig;
import com.ralsadex.framework.log.NLog;

public class Request {
    private static final String TAG = AdConfig.TAG;

    private String key;

    private Status status;

    private RequestTask task;

    private long delay;

    /**
     * Compared by the scheduler against the cached request under the same key, to tell this same
     * request coming back from a different, newer one.
     */
    private Integer sequence;

    private Priority priority;

    private int errorCode;

    /**
     * Once set, dispatch stops resubmitting this request and removes it instead.
     */
    private boolean cancelled;

    private RetryPolicy retryPolicy;

    public Request(String key, Priority priority, RequestTask task, RetryPolicy retryPolicy) {
        this.key = key;
        this.priority = priority;
        this.task = task;
        this.retryPolicy = retryPolicy;
        // Every new Request takes a fresh number, but a retry resubmits the same object and so
        // keeps its number.
        this.sequence = RequestScheduler.getInstance().nextSequence();
        task.attach(this);
    }

    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    public enum Status {
        SUCCESS, FAILURE, RUNNING, PAUSE
    }

    public void onError(int errorCode) {
        this.errorCode = errorCode;
        NLog.e("filemanagertest_adsdk", "onError" + errorCode);
        // 以下错误码之外的错误会取消该请求的重试
        if (errorCode != 0 && errorCode != 1 && errorCode != 2 &&
                errorCode != 3 && errorCode != 4 && errorCode != 5 &&
                errorCode != 13 && errorCode != 1000 && errorCode != -1 &&
                errorCode != -100) {
            // For example, code 7 cancels the request, while code 3 or -100 leaves it free to
            // retry.
            cancel();
        }
    }

    public String getKey() {
        return key;
    }

    public Status getStatus() {
        return status;
    }

    public synchronized void setStatus(Status status) {
        this.status = status;
    }

    public void cancel() {
        cancelled = true;
    }

    public Integer getSequence() {
        return sequence;
    }

    /**
     * 根据错误码计算重新执行前的等待时间(秒)
     */
    public long getDelay() {
        // Also stores the result in delay, which toString prints. Before any error, errorCode is
        // 0, so a fresh request waits 30 s, or 600 s if ads are already cached for the key.
        if (errorCode == 0 || errorCode == 13) {
            delay = 30;
            if (AdManager.getInstance().getCacheCountByName(key) > 0) {
                delay = 600;
            }
        } else if (errorCode == 1 || errorCode == 2 ||
                errorCode == 3 || errorCode == 4 ||
                errorCode == 5 || errorCode == 1000 ||
                errorCode == -1) {
            delay = 60;
        } else if (errorCode == -100) {
            // -100 is the code cancelPaused uses, so paused requests run again without waiting.
            delay = 0;
        } else {
            delay = 30;
        }
        // Applied after the chain above: code 3 on this placement gives 1800 instead of 60.
        if (errorCode == 3 && AdKey.APPLOCK_RESULT_AD_KEY_POSITION1.equals(AdKey.fromKey(key))) {
            delay = 1800;
        }
        if (DebugConfig.isDebug()) {
            NLog.i(TAG, "广告位 key=" + getKey() + ",request.mSequence=" + getSequence() + " 请求等待執行時間= " + delay);
        }

        return delay;
    }

    /**
     * 状态分发
     */
    public void dispatch() {
        //如果是失败或暂停状态请求
        if (status == Status.FAILURE || status == Status.PAUSE) {
            //重试策略
            if (retryPolicy.shouldRetry() && !cancelled) {
                // Lowered from any IMMEDIATE priority so the scheduler takes the delayed path and
                // waits getDelay seconds.
                setPriority(Priority.LOW);
                if (DebugConfig.isDebug()) {
                    NLog.i(TAG, "广告位 key=" + getKey() + ",request.mSequence=" + getSequence() + " 请求需要重试，重新入队");
                }
                // The same object keeps its sequence, so submit sees it as the cached request
                // itself and does not cancel it.
                RequestScheduler.getInstance().submit(this);
            } else {
                //请求任务从缓存池中移除
                RequestScheduler.getInstance().removeRequest(this);
            }
        } else if (status == Status.SUCCESS) {
            //如果是成功请求，请求任务从缓存池中移除
            RequestScheduler.getInstance().removeRequest(this);
        }
    }


    public RequestTask getTask() {
        return task;
    }

    public synchronized boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "Request{" +
                "priority=" + priority +
                ", task=" + task +
                ", result=" + status +
                ", failedPeriodic=" + delay +
                '}';
    }

}
