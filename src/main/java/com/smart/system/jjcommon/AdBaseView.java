/*
 * A FrameLayout base for ad views that holds an ad config, a reporting from-id, a partner ad of
 * type T, and flags for cache origin and on-screen state. dispatchTouchEvent treats a press whose
 * finger stays within the system touch slop on both axes as a click. A click notifies the
 * OnMyClickListener and, when a config is set, reports a click through AdStatistics. Every event
 * still goes on to the normal FrameLayout dispatch, so child views receive it. Subclasses can
 * override onDestroy and destoryViewAddScreenFailed, which are empty here.
 */
package com.smart.system.jjcommon;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.stats.AdStatistics;

public class AdBaseView<T> extends FrameLayout {

    protected AdConfigData mAdConfigData;
    protected String mFromId;
    private OnMyClickListener mMyClickListener;


    /**
     * Touch slop in pixels, read once from this view's context when it is built.
     */
    private final float DISTANCE = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    /**
     * Coordinates of the last ACTION_DOWN, the centre of the slop box.
     */
    private float mDx;
    private float mDy;
    /**
     * Set once the finger leaves the slop box; only the next ACTION_DOWN clears it.
     */
    private boolean mCancelClick;
    private boolean useCache = false;
    private T partnerAd;

    /**
     * Starts true and changes only through the setter.
     */
    private boolean isShowedOnScreen = true;

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * 是否是来自缓存
     */
    public boolean getUseCache(){
        return useCache;
    }

    public T getPartnerAd() {
        return partnerAd;
    }

    public void setPartnerAd(T partnerAd) {
        this.partnerAd = partnerAd;
    }

    /**
     * The shorter constructors chain down to this one.
     */
    public AdBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    public AdBaseView(Context context) {
        this(context, null);
    }

    public AdBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * 设置广告配置信息
     */
    public void setAdConfigData(AdConfigData adConfigData) {
        this.mAdConfigData = adConfigData;
    }

    public AdConfigData getmAdConfigData() {
        return mAdConfigData;
    }

    /**
     * 设置上报时的fromId
     */
    public void setFromId(String fromId) {
        mFromId = fromId;
    }

    /**
     * 把View从父布局移除
     */
    public static void  removeFromParent(View view) {
        // Null views and parents that are not ViewGroups are ignored.
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(view);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDx = ev.getX();
                mDy = ev.getY();
                mCancelClick = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // With a slop of 16 px, a down at (100,100) and a move to (110,118) gives dy 18 >
                // 16, so the click is cancelled.
                if (Math.abs(ev.getX() - mDx) > DISTANCE || Math.abs(ev.getY() - mDy) > DISTANCE) {
                    mCancelClick = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mCancelClick && mMyClickListener != null) {
                    mMyClickListener.onMyClick(this);
                }

                // The click is reported whether or not a listener is registered.
                if(mCancelClick == false && mAdConfigData != null) {

                    AdStatistics.reportAdMyClick(getContext(), mAdConfigData, mFromId);
                }
                break;
        }
        // The return value comes from the normal dispatch, so click detection never consumes
        // events.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnMyClickListener(OnMyClickListener listener) {
        mMyClickListener = listener;
    }

    public interface OnMyClickListener {
        void onMyClick(View v);
    }

    private FeedViewOperateListener mFeedViewOperateListener;

    /**
     * 设置信息流广告操作监听
     */
    public void setFeedViewOperateListener(FeedViewOperateListener listener) {
        mFeedViewOperateListener = listener;
    }

    public FeedViewOperateListener getFeedViewOperateListener() {
        return mFeedViewOperateListener;
    }

    public interface FeedViewOperateListener {
        void onRemoveView();
    }

    /**
     * 设置缩放比例
     */
    @Deprecated
    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * 设置裁剪圆角
     */
    @Deprecated
    public void setClipViewCornerRadius(int radius) {
        // Outlines need Lollipop; a zero or negative radius leaves the view unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        if (radius <= 0) return;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the radius passed to the setter, with the rectangle taken from the view's
                // size whenever the outline is computed.
                outline.setRoundRect(0, 0,
                        view.getWidth(),
                        view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    public void onDestroy() {}

    public boolean isShowedOnScreen() {
        return isShowedOnScreen;
    }

    public void setShowedOnScreen(boolean showedOnScreen) {
        isShowedOnScreen = showedOnScreen;
    }

    /**
     * 添加到窗口失败，抽象统一处理
     */
    public void destoryViewAddScreenFailed() {
    }
}
