/*
 * Requests every ad config of a group at once and delivers one result, favouring the smallest
 * priority number. run() loads and sorts the configs, counts them in pendingCount, tracks
 * outstanding priorities in priorityList and topPriority, and posts each request to the
 * main-thread handler. Subclasses report back through handleSuccess and handleFail. Inside the
 * priority window, a success that is not the current top is held in the subclass cache until the
 * window timer fires or every request has ended. A top-priority success, or any success after the
 * window, ends the task at once, and finished blocks any later delivery.
 */
package com.smart.system.jjcommon.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.manager.AdManagerFactory;
import com.smart.system.jjcommon.manager.BaseAdManager;
import com.smart.system.jjcommon.prefs.AdCountPreferences;
import com.smart.system.jjcommon.stats.AdStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 并行请求（优先级降序）的抽象任务
 */
public abstract class ParallelRequestTask<V> implements Runnable{

    private static final String TAG = "ParallelRequestTask";
    /**
     * Bound for the whole group in ms; handleFail reports the group as failed once this much time
     * has passed, and the CALLBACK_TOTAL timer is scheduled with it.
     */
    private static final long TIMEOUT_TOTAL_PRIORITY = 30 * 1000L; // 总的超时时间

    private static final int CALLBACK_PRIORITY = 1001;
    private static final int CALLBACK_TOTAL = 2001;
    protected Context context;
    protected String scene;
    protected String groupKey;

    /**
     * Only the first requested config with a non-zero duration sets this; while it stays 0, each
     * following config sets it again.
     */
    protected long priorityDelay = 0; // 优先级时段,单位ms
    protected long startTime;
    /**
     * One listener per requested config; a config loses its entry when it fails or has no manager,
     * and removeInvalidCache keeps only the winner once a result is delivered, which is what
     * isTaskInterrupted checks.
     */
    protected WeakHashMap<AdConfigData, AdResponseListener>  listeners = new WeakHashMap<>();
    protected AdPosition position;
    /**
     * Starts at the config count and drops on each success, failure, config without a manager and
     * config cut off by the request limit; zero means no request is outstanding.
     */
    protected int pendingCount;
    /**
     * Smallest number in priorityList, or Integer.MAX_VALUE when it is empty; a smaller number
     * means a higher priority.
     */
    protected int topPriority = Integer.MAX_VALUE; // 当前分组最高优先级
    /**
     * Equal priorities stay as separate entries, and a success that is held in the cache keeps its
     * entry.
     */
    protected List<Integer> priorityList = new ArrayList<>(); // 已经请求的广告优先级集合
    /**
     * Set once a result or a failure has gone to the app; later callbacks and timer messages check
     * it and stop.
     */
    protected boolean finished;
    protected AdConfigData cachedAd; // 高优先级，成功返回，优先级时段内，缓存此广告数据，返回给用户。

    // 注意： 使用主线程的Looper，所以是在主线程执行handler
    protected Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Runs on the main thread; a timer message that arrives after finished is set does
            // nothing.
            switch (msg.what) {
                case CALLBACK_PRIORITY:
                    if (finished) {
                        AdLog.d(TAG, "task is over.");
                        return;
                    }
                    AdLog.d("测试", "优先时段计时结束 -> this= " + ParallelRequestTask.this.hashCode());
                    onPriorityTimeout();
                    break;
                case CALLBACK_TOTAL:
                    if (finished) {
                        AdLog.d(TAG, "task is over.");
                        return;
                    }
                    AdLog.d("测试", "非优先时段计时结束 -> this= " + ParallelRequestTask.this.hashCode());
                    handleTimeOut();
                    break;
                default:
                    AdLog.d(TAG, "msg defalut");
                    break;
            }
        }
    };

    /**
     * Only the total timer is cleared here; the failure itself is reported by handleFail, which
     * checks isTimeOut() on each failure.
     */
    private void handleTimeOut() {
        AdLog.d(TAG, "handleTimeOut ->");
        AdLog.d("测试", "回调请求结果： 已经超时了，还没请求结果... this= " + hashCode());
        removeDelayMessage();
    }

    /**
     * Called by the priority timer and by handleFail when the last outstanding request ends early;
     * it notifies with a null listener and useCache true, so the subclass serves the held result.
     */
    private void onPriorityTimeout() {
        AdLog.d(TAG, "handleMsgPriority ->");
        // Without a held result this returns without finishing the task. Otherwise cachedAd is
        // delivered as the group result.
        if (!hasCache()) {
            AdLog.d(TAG, "priority result:  cache null.");
            return;
        }
        finished = true;
        // Keeps only the held config's listener, so isTaskInterrupted now reports every other
        // config as interrupted.
        removeInvalidCache(cachedAd);
        AdLog.d(TAG, "priority result: callback app.");
        AdLog.d("测试", "回调请求结果： " + cachedAd + " this= " + hashCode());
        reportGroupResult(cachedAd, true);
        notifyListener(null,null,true);
        // Kept before clearCache() empties cachedAd, so the delivered result is counted.
        AdConfigData delivered = cachedAd;
        clearCache();
        removeDelayMessage();

        // Each delivered result raises that config's stored request count, which
        // isRequestLimitReached compares with getRequestMax on later runs.
        AdCountPreferences.getInstance(context.getApplicationContext()).increaseRequestCount(delivered);
    }

    @Override
    public void run() {
        // Reported before the configs are read, so an empty group is still counted as a request.
        AdStatistics.reportGroupRequest(context, groupKey, scene, false);

        List<AdConfigData> configData = AdConfigManager.getInstance().get(groupKey);
        if (configData == null || configData.isEmpty()) {
            AdLog.d(TAG, "configData empty.");
            reportGroupResult(null, false);
            notifyListenerFail(null, true);
            return;
        }

        // After sorting, index 0 has the smallest priority number, e.g. priorities 3, 1, 2 become
        // 1, 2, 3.
        sortByPriority(configData);

        finished = false;
        startTime = System.currentTimeMillis();
        AdLog.d(TAG, String.format("mCurTimeMillis= %d, mCurTopPriority= %d", startTime, topPriority));
        int count = configData.size();
        // Set to the full count before any request starts, so a config without a manager inside
        // the loop cannot bring the count to zero while later configs are still to be requested.
        pendingCount = count;
        for (int i = 0; i < count; i++) {
            AdConfigData adData = configData.get(i);

            // The list is sorted by ascending number, so the loop stops at the first config over
            // its limit, and no config after it is requested (nor waited for). When no request is
            // outstanding, the app hears the failure at once.
            if (isRequestLimitReached(adData)) {
                // 大于请求上限，不再继续请求
                AdLog.d(TAG, "limit max= " + adData);
                // With 4 configs and the limit reached at i = 2, pendingCount drops from 4 to 2,
                // the two requests already started.
                pendingCount -= count - i;
                if (pendingCount == 0) {
                    reportGroupResult(adData, false);
                    notifyListenerFail(null, true);
                }
                break;
            }

            AdLog.d(TAG, String.format( "mPriorityDurtion= %d, adData= %s", priorityDelay, adData) );
            if (priorityDelay == 0) {
                priorityDelay = adData.getPriorityDuration();
                // 非优先时段计时
                scheduleDelayTasks();
            }
            final AdResponseListener listener = createListener(adData);
            // The listener and priority are registered before the request is posted, so
            // topPriority already includes this config when its answer arrives.
            listeners.put(adData, listener);
            addPriorityCache(adData.getPriority());
            startRequest(adData, listener);
        }
    }

    /**
     * Sets up the manager now but posts the request, so doRequest runs later on the main thread
     * rather than inside this call.
     */
    public void startRequest(final AdConfigData adData, final AdResponseListener listener) {
        AdLog.d(TAG, "startRequestWork ->");
        final BaseAdManager manager = AdManagerFactory.getInstance().getManager(context, adData);
        AdLog.d(TAG, "manager= " + manager);
        if (manager == null) {
            // no manager, config data error
            AdLog.d(TAG, "request config empty.");
            // A config without a manager counts as finished, so isTaskOver() can still reach zero;
            // it leaves the priorities, and the app hears the failure only when nothing is left.
            pendingCount--;
            listeners.remove(adData);
            removePriority(adData.getPriority());
            if (isTaskOver()) {
                reportGroupResult(adData, false);
                notifyListenerFail(null, true);
            }
            return;
        }
        manager.initSdk(context, adData);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                AdStatistics.reportAdRequest(context, adData, scene, false);
                AdLog.d("测试", "开始请求广告 -> " + String.valueOf(adData) + " this= " + ParallelRequestTask.this.hashCode());
                doRequest(manager, adData, listener);
            }
        };
        // 实现分组请求是在主线程
        handler.post(task);
    }

    /**
     * The hasMessages checks keep a repeated call from stacking a second timer of either kind.
     */
    protected void scheduleDelayTasks() {
        AdLog.d(TAG, "sendDelayTaskMessage ->");
        AdLog.d("测试", "优先时段计时开始 -> this= " + hashCode());
        if (!handler.hasMessages(CALLBACK_PRIORITY)) {
            handler.sendEmptyMessageDelayed(CALLBACK_PRIORITY, priorityDelay);
        }
        if (!handler.hasMessages(CALLBACK_TOTAL)) {
            handler.sendEmptyMessageDelayed(CALLBACK_TOTAL, TIMEOUT_TOTAL_PRIORITY);
        }
    }

    /**
     * Only the total timer is removed; the priority timer is left to fire and is then dropped by
     * the finished check.
     */
    protected void removeDelayMessage() {
        AdLog.d(TAG, "removeDelayTaskMessage ->");
        handler.removeMessages(CALLBACK_TOTAL);
    }

    /**
     * Subclasses call this when a request fails. If the task is not yet past the total timeout,
     * the config leaves the priorities and the listener map, and only the last outstanding request
     * decides the outcome: a held result is delivered while the priority timer is still pending,
     * otherwise the failure is reported.
     */
    protected void handleFail(AdConfigData adData, AdResponseListener adListener) {
        AdLog.d(TAG, "handleFail ->");
        AdLog.d("测试", "请求广告失败： " + adData + " this= " + hashCode());

        pendingCount--;

        // Past 30 000 ms the group fails on this failure even if other requests are still pending.
        if (isTimeOut()) {
            finished = true;
            removeDelayMessage();
            reportGroupResult(adData, false);
            if (adListener != null) {
                notifyListenerFail(adListener, false);
            }
            AdLog.d(TAG, "handleFail -> result: time out");
            return;
        }

        removePriority(adData.getPriority());
        AdLog.d(TAG, "handleFail old size= " + listeners.size() );
        listeners.remove(adData);
        AdLog.d(TAG, "handleFail cur size= " + listeners.size() );

        if (!isTaskOver()) {
            AdLog.d(TAG, "handleFail task not over.");
            return;
        }
        // With priorities 1 and 2, if 2 succeeds and is held and 1 then fails, this delivers 2
        // without waiting for the window to end.
        if (hasCache() && handler.hasMessages(CALLBACK_PRIORITY)) {
            AdLog.d(TAG, "handleFail but has cached.");
            onPriorityTimeout();
            return;
        }

        // finished may already be set by an earlier delivery, and then the app does not also hear
        // a failure.
        if (!finished) {
            removeDelayMessage();
            AdLog.d(TAG, "handleFail result: callback app.");
            reportGroupResult(adData, false);
            if (adListener != null) {
                notifyListenerFail(adListener, false);
            }
        }

        finished = true;
    }

    /**
     * Subclasses call this when a request returns a result; the count drops even when the task is
     * already over, and such a late result is dropped.
     */
    public void handleSuccess(V result, AdConfigData adData, AdResponseListener adListener) {
        AdLog.d(TAG, "handleSuccess ->");
        AdLog.d("测试", "请求广告成功： " + adData + " this= " + hashCode());

        pendingCount--;
        
        if (finished) {
            AdLog.d(TAG, "handleSuccess task is called back.");
            return;
        }

        // Inside the priority window, a result that is not the top priority is held back, and it
        // replaces a held result only when its number is smaller.
        if (isInPriorityWindow() && !isTopPriority(adData.getPriority())) {
            // 仍在优先时段内，且不是最高优先级，不回调给应用层，先暂时缓存，以便后面回调时使用。
            if (!hasCache()) {
                AdLog.d(TAG, "handleSuccess cache empty");
                cacheResult(adData, result);
            } else if (isHigherPriority(adData, cachedAd)) {
                // isHigherPriority compares numbers: with priority 3 held, a success from 2
                // replaces it, one from 4 or another 3 does not.
                AdLog.d(TAG, "handleSuccess cache replace");
                cacheResult(adData, result);
            }
            return;
        }

        // Top priority, or the window is over: this result becomes the group result and any held
        // result is dropped.
        finished = true;
        removeInvalidCache(adData);
        clearCache();
        // 销毁等待加载广告的消息
        removeDelayMessage();
        AdLog.d(TAG, "handleSuccess result: task over.");
        AdLog.d("测试", "回调请求结果： " + adData + " this= " + hashCode());
        reportGroupResult(adData, true);
        if (adListener != null) {
            notifyListener(adListener, result, false);
        }

        AdCountPreferences.getInstance(context.getApplicationContext()).increaseRequestCount(adData);
    }

    private boolean isTaskOver() {
        boolean isOver = pendingCount > 0 ?  false : true;
        AdLog.d(TAG, String.format("checkTaskOver taskCount= %d, isOver= %b", pendingCount, isOver));

        return isOver;
    }

    private void reportGroupResult(AdConfigData adData, boolean isSuccess) {
        // Cost is measured from startTime, which run() sets before the first request.
        long costMillis = System.currentTimeMillis() - startTime;
        AdStatistics.reportGroupAdResponse(context, groupKey, adData, scene, isSuccess, 0, "group", costMillis, false);
    }

    // 按优先级降序排列
    private void sortByPriority(List<AdConfigData> configData) {
        Collections.sort(configData, new Comparator<AdConfigData>() {
            @Override
            public int compare(AdConfigData o1, AdConfigData o2) {
                return compareAdConfig (o1, o2);
            }

            public int compareAdConfig (AdConfigData o1, AdConfigData o2) {
                // Ascending by number, so the highest priority, the smallest number, comes first.
                return o1.getPriority() - o2.getPriority();
            }
        });
    }

    // 请求次数是否超过限制
    protected boolean isRequestLimitReached(AdConfigData adData) {
        // The count is stored per config and raised on each delivered result.
        int reqCount = AdCountPreferences.getInstance(context.getApplicationContext()).getRequestCount(adData);
        int reqLimit = adData.getRequestMax();
        // A negative limit means no limit. With a limit of 3, a count of 3 is blocked.
        if ((reqLimit >= 0) && (reqCount >= reqLimit)) {
            AdLog.d(TAG, "request Max");
            return true;
        }

        return  false;
    }

    /**
     * True when the number is at most topPriority, e.g. with top 2, priorities 1 and 2 count as
     * top and 3 does not.
     */
    protected boolean isTopPriority(int priority) {
        AdLog.d(TAG, String.format("isTopPriority= %b -> [%d, %d]", topPriority >= priority, topPriority, priority));
        return topPriority >= priority;
    }

    // true: P1:first, P2:last
    protected boolean isHigherPriority(AdConfigData p1, AdConfigData p2) {
        // Returns true when p2 is null, false when only p1 is null, else true only for a strictly
        // smaller number, so an equal priority never counts as higher.
        if (p2 == null) {
            return true;
        }

        if (p1 == null) {
            return false;
        }

        return p1.getPriority() < p2.getPriority();
    }

    /**
     * Removes one entry equal to topPriority and recomputes the minimum, e.g. list [1, 2, 2] with
     * top 1 becomes [2, 2] with top 2; an empty list resets the top to Integer.MAX_VALUE.
     */
    protected void resetTopPriority() {
        AdLog.d(TAG, "resetTopPriority -> mCurTopPriority= " + topPriority);
        Iterator<Integer> iterator = priorityList.iterator();
        while (iterator.hasNext()) {
            Integer value = iterator.next();
            // The Integer is unboxed for this comparison, so values are compared, not references.
            if (value == topPriority) {
                iterator.remove();
                AdLog.d(TAG, "resetTopPriority -> old mCurTopPriority remove.");
                break;
            }
        }

        if (priorityList.isEmpty()) {
            AdLog.d(TAG, "resetTopPriority -> cache empty");
            topPriority = Integer.MAX_VALUE;
            return;
        }

        // 遍历优先级集合，选出优先级数值最小的那个
        topPriority = priorityList.size() == 1 ? priorityList.get(0) : Collections.min(priorityList);
        AdLog.d(TAG, "resetTopPriority -> new mCurTopPriority= " + topPriority);
    }

    /**
     * A finished request no longer counts in the priorities: the top one hands over to the next,
     * any other is just taken out of the list.
     */
    private void removePriority(int priority) {
        if (isTopPriority(priority)) {
            resetTopPriority();
        } else {
            // Integer.valueOf makes this remove one matching value rather than the element at that
            // index.
            priorityList.remove(Integer.valueOf(priority));
        }
    }

    /**
     * True when the config is null or its listener is no longer in listeners: it failed, had no
     * manager, or lost to the delivered result.
     */
    protected boolean isTaskInterrupted(AdConfigData adData) {
        if (adData == null) {
            AdLog.d(TAG, "isTaskInterrupted -> ad null.");
            return true;
        }
        boolean interrupted = listeners.containsKey(adData) ? false : true;
        AdLog.d(TAG, String.format("interrupted= %b, adData= %s", interrupted, adData));
        return interrupted;
    }

    protected void removeInvalidCache(AdConfigData saveData) {
        AdLog.d(TAG, "removeInvalid adData =" + saveData);
        if (saveData == null) {
            listeners.clear();
            AdLog.d(TAG, "removeInvalid clear");
            return;
        }
        Iterator<Map.Entry<AdConfigData, AdResponseListener>> iterator = listeners.entrySet().iterator();
        AdLog.d(TAG, "removeInvalid mCacheListeners.size= " + listeners.size());

        while (iterator.hasNext()) {
            AdConfigData key = iterator.next().getKey();
            // Compares references, so only the exact config object passed in keeps its listener; a
            // null argument clears them all.
            if (saveData != key) {
                AdLog.d(TAG, "removeInvalid remove key= " + key);
                iterator.remove();
            }
        }
    }

    /**
     * Keeps topPriority at the smallest number added, e.g. adding 3 and then 1 leaves the top at
     * 1.
     */
    protected void addPriorityCache(int priority) {
        AdLog.d(TAG, "addPriorityCache mCurTopPriority= " + topPriority + ", priority="+priority);
        priorityList.add(priority);
        if (topPriority > priority) {
            topPriority = priority;
        }
    }

    protected boolean isTimeOut() {
        return (System.currentTimeMillis() - startTime) >= TIMEOUT_TOTAL_PRIORITY;
    }

    /**
     * Inclusive: at exactly priorityDelay ms the window still counts as open.
     */
    protected boolean isInPriorityWindow() {
        return (System.currentTimeMillis() - startTime) <= priorityDelay;
    }

    /**
     * Subclass hooks: pendingCount reaches zero only if each request ends in handleSuccess or
     * handleFail; cacheResult, hasCache and clearCache hold the single waiting result, and
     * useCache true in the notify calls means the held result is served.
     */
    protected abstract void doRequest(BaseAdManager manager, AdConfigData adData, AdResponseListener listener);
    protected abstract AdResponseListener createListener(AdConfigData adData);
    protected abstract void cacheResult(AdConfigData adData, V result);
    protected abstract void notifyListener(AdResponseListener adListener, V result, boolean useCache);
    protected abstract void notifyListenerFail( AdResponseListener adListener, boolean useCache);
    protected abstract boolean hasCache();
    protected abstract void clearCache();

    /**
     * Forwards a per-ad response to statistics with a start time of 0 and false as the task-level
     * cache flag; the caller's fromCache is passed through.
     */
    public void reportEvent(AdConfigData adData, String posId, boolean success, String errorCode, String errorMessage, boolean fromCache) {
        AdStatistics.reportAdResponseAdapter(context, adData, posId, success, errorCode, errorMessage, 0L, false, fromCache);
    }

}
