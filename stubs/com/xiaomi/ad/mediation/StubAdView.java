package com.xiaomi.ad.mediation;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Xiaomi ad mediation SDK (an ad service): the plain placeholder a shown ad puts
 * on screen, and the helpers the stand-in loaders share. A click on the placeholder reports a
 * click; a long click removes it and reports the close. The last one shown is kept in
 * {@link #last} so a test can reach it.
 */
public class StubAdView extends TextView {
    public static volatile StubAdView last;

    public StubAdView(Context context, final Runnable onClick, final Runnable onClose) {
        super(context);
        setText("AD");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                remove();
                onClose.run();
                return true;
            }
        });
        last = this;
    }

    public void remove() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Puts a new placeholder into the container and reports the show on the main looper.
     */
    public static StubAdView showIn(ViewGroup container, Runnable onShow, Runnable onClick, Runnable onClose) {
        StubAdView view = new StubAdView(container.getContext(), onClick, onClose);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deliver(onShow);
        return view;
    }

    /**
     * Delivers a callback on the main looper, as the SDK answers asynchronously.
     */
    public static void deliver(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /**
     * A load with an empty ad id fails; any other succeeds.
     */
    public static MMAdError checkAdId(String adId) {
        return TextUtils.isEmpty(adId) ? new MMAdError(-1, "empty ad id") : null;
    }
}
