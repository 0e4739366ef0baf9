/*
 * A ViewFlipper that rotates text notices one at a time, styled from MarqueeViewStyle XML
 * attributes read once in the constructor. showNotices either starts a fresh run, posted to the
 * view's message queue, or queues new items behind the notice on screen. The notices list acts as
 * a queue whose head is the visible notice. Each finished in-animation removes the head and adds a
 * view for the next one. With one item left, flipping stops and paused is set so a later
 * showNotices can resume. Up to three TextViews are reused in rotation.
 */
package cn.galtadex.cupid.android.module.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.CommonUtils;
import cn.galtadex.cupid.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MarqueeView extends ViewFlipper {
    /** 滚动间隔 */
    private int flipInterval = 3000;
    /** 是否按照指定的时间进行动画 */
    private boolean useAnimDuration = false;
    /** 动画时长 */
    private int animDuration = 1000;
    /** 字体大小 */
    private int textSize = 14;
    /** 字体颜色 */
    private int textColor = 0xFFFFFFFF;
    /** 是否是单行 */
    private boolean singleLine = false;
    /** 对齐方式：居左、居中、居右 */
    private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    /** 是否支持自定义动画 */
    private boolean hasAnimType = false;
    /** 动画方式：从下往上、从上往下、从右往左、从左往右 */
    private int animType = 0;
    /** 设置默认的进入、离开的动画 */
    private int inAnimRes = R.anim.anim_bottom_in;
    private int outAnimRes = R.anim.anim_top_out;
    /** 存储需要滚动的Notice */
    private List<? extends CharSequence> notices = new ArrayList<>();
    /** 是否因只剩一条公告而停止了滚动 */
    private boolean paused;
    /**
     * Read by every notice TextView at click time. When it is null, clicks do nothing.
     */
    private OnItemClickListener itemClickListener;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MarqueeViewStyle, defStyle, 0);
        // XML values override the field defaults, and attributes left unset keep them, so
        // flipInterval stays 3000 ms unless mvInterval is given.
        flipInterval = array.getInteger(R.styleable.MarqueeViewStyle_mvInterval, flipInterval);
        // 默认false
        useAnimDuration = array.hasValue(R.styleable.MarqueeViewStyle_mvAnimDuration);
        // This value is read even when the attribute is unset, but it is applied only while
        // useAnimDuration is true. Otherwise the animation resources keep their own durations.
        animDuration = array.getInteger(R.styleable.MarqueeViewStyle_mvAnimDuration, animDuration);
        singleLine = array.getBoolean(R.styleable.MarqueeViewStyle_mvSingleLine, false);
        if (array.hasValue(R.styleable.MarqueeViewStyle_mvTextSize)) {
            // The dimension arrives in pixels. It is converted to dp because setTextSize(float)
            // takes a scaled unit, not pixels.
            textSize = (int) array.getDimension(R.styleable.MarqueeViewStyle_mvTextSize, textSize);
            textSize = ScreenUtils.px2dp(textSize);
        }
        textColor = array.getColor(R.styleable.MarqueeViewStyle_mvTextColor, textColor);
        // 0 is left, 1 is centre and 2 is right, all vertically centred. Any other value keeps the
        // default left alignment.
        int aGravity = array.getInt(R.styleable.MarqueeViewStyle_mvGravity, 0);
        switch (aGravity) {
            case 0:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 1:
                gravity = Gravity.CENTER;
                break;
            case 2:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
        }
        hasAnimType = array.hasValue(R.styleable.MarqueeViewStyle_mvAnimType);
        // 默认是从下往上显示
        animType = array.getInt(R.styleable.MarqueeViewStyle_mvAnimType, animType);
        if (hasAnimType) {
            // An animType outside 0 to 3 leaves the bottom-in, top-out defaults in place.
            switch (animType) {
                case 0: // 从下往上显示
                    inAnimRes = R.anim.anim_bottom_in;
                    outAnimRes = R.anim.anim_top_out;
                    break;
                case 1: // 从上往下显示
                    inAnimRes = R.anim.anim_top_in;
                    outAnimRes = R.anim.anim_bottom_out;
                    break;
                case 2: // 从右边进入  从左边出去
                    inAnimRes = R.anim.anim_right_in;
                    outAnimRes = R.anim.anim_left_out;
                    break;
                case 3: // 从左边进入  从右边出去
                    inAnimRes = R.anim.anim_left_in;
                    outAnimRes = R.anim.anim_right_out;
                    break;
            }
        } else {
            inAnimRes = R.anim.anim_bottom_in;
            outAnimRes = R.anim.anim_top_out;
        }
        // All values are now copied into fields. The TypedArray must not be read after it is
        // recycled.
        array.recycle();
        // Set here so the interval is in place before any startFlipping call.
        setFlipInterval(flipInterval);
    }

    /**
     * 设置显示的notice
     *
     * @param notices 跑马灯公告
     * @param inAnim  进入动画
     * @param outAnim 退出动画
     */
    public void showNotices(List<? extends CharSequence> notices, int inAnim, int outAnim) {
        // Null or empty input is ignored and the current run continues untouched.
        if (CommonUtils.isListEmpty(notices)) {
            return;
        }

        // A first batch starts a fresh run. When data already exists, replaceNotices has queued
        // the new items behind the visible head, and the running animation listener picks them up.
        if (!replaceNotices(notices)) {
            scheduleFlip(inAnim, outAnim);
        } else if (this.notices.size() > 1 && paused) {
            paused = false;
            this.notices.remove(0);
            showNextNotice();
            startFlipping();
        }
    }

    public boolean hasMultipleNotices() {
        return notices != null && notices.size() > 1;
    }

    public List<? extends CharSequence> getNotices() {
        // Returns the live queue, not a copy. Changing it changes what will be shown.
        return notices;
    }

    /**
     * 在Runnable中启动动画
     */
    private void scheduleFlip(final int inAnim, final int outAnim) {
        // Defers the rebuild to the view's message queue, so it runs after the current call
        // returns.
        post(new Runnable() {
            @Override
            public void run() {
                flipNotices(inAnim, outAnim);
            }
        });
    }

    /**
     * 停止滚动并且清楚所有动画
     */
    public void stopAndClear() {
        stopFlipping();
        // Animations are cleared on each child and on the flipper before the children are removed,
        // so no running animation outlives its view.
        for (int i = 0, n = this.getChildCount(); i < n; i++) {
            this.getChildAt(i).clearAnimation();
        }
        clearAnimation();
        removeAllViews();
    }

    private void flipNotices(int inAnim, int outAnim) {
        // Starts from an empty flipper, so showNextNotice adds the head as the only child.
        // Animations and flipping start only with two or more notices, so a single notice stays
        // still.
        stopAndClear();
        showNextNotice();
        if (notices.size() > 1) {
            setAnimations(inAnim, outAnim);
            startFlipping();
        }
        // This guard covers runs that never had an in-animation set, such as a first run with a
        // single notice.
        if (getInAnimation() != null) {
            getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 只剩一条公告时停止滚动，否则移除已显示的公告并准备下一条
                    synchronized (notices) {
                        // When an in-animation ends, the notice just shown is the head. With one
                        // item left, flipping stops and paused marks the state for showNotices.
                        // Otherwise the head is removed and a view for the new head is prepared
                        // for the next flip.
                        if (notices.size() == 1) {
                            paused = true;
                            stopFlipping();
                        } else {
                            notices.remove(0);
                            showNextNotice();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private void showNextNotice() {
        TextView tv = obtainTextView(notices.get(0));
        // A reused child already has this flipper as its parent, and adding it again would throw.
        // So only newly created views are added.
        if (tv.getParent() == null) {
            addView(tv);
        }
    }

    /**
     * 构造一个 textview 对象
     */
    private TextView obtainTextView(CharSequence notice) {
        // Takes the child after the displayed one, modulo 3, as the next view, and creates a
        // styled TextView if that child does not exist yet. Example: with no children, index 1 is
        // empty, so a new view is made. Once three children exist and child 2 is displayed, child
        // 0 is reused with its existing styling.
        TextView tv = (TextView) this.getChildAt((this.getDisplayedChild() + 1) % 3);
        if (tv == null) {
            tv = new TextView(getContext());
            tv.setGravity(gravity);
            tv.setTextColor(textColor);
            tv.setTextSize(textSize);
            tv.setSingleLine(singleLine);
        }
        // The listener is reset on every reuse. It passes the clicked TextView, so handlers read
        // the notice from its text.
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick((TextView) v);
                }
            }
        });
        tv.setText(notice);
        return tv;
    }

    /**
     * 替换数据源中的marquee messages
     *
     * @param data 新数据
     * @return 原数据是否不为空
     */
    private boolean replaceNotices(List data) {
        // Keeps the visible head at index 0 and drops everything queued after it, then appends the
        // new data. With no prior data, the caller's list itself becomes the queue, so later
        // removals change that list. Example: [A,B] plus [C,D] gives [A,C,D] and returns true.
        synchronized (notices) {
            boolean hadData = false;
            if (notices == null) {
                notices = new ArrayList<>();
            } else if (notices.size() > 0) {
                hadData = true;
            }

            if (hadData) {
            	for (int index = notices.size() - 1; index > 0; index--){
            		notices.remove(index);
				}
                notices.addAll(data);
            } else {
                notices = data;
            }
            return hadData;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 设置ViewFlipper中每个textview的点击事件
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Takes effect for notice views that already exist too, because each click reads this
        // field when it fires.
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(TextView textView);
    }

    /**
     * 设置进入、退出动画
     */
    private void setAnimations(int inAnimResId, int outAnimResId) {
    	Animation inAnimation = AnimationUtils.loadAnimation(getContext(), inAnimResId);
    	// Without the mvAnimDuration attribute, each loaded animation keeps the duration from its
    	// resource.
    	if (useAnimDuration) {
			inAnimation.setDuration(animDuration);
		}
    	setInAnimation(inAnimation);
    	Animation outAnimation = AnimationUtils.loadAnimation(getContext(), outAnimResId);
		if (useAnimDuration) {
			outAnimation.setDuration(animDuration);
		}
        setOutAnimation(outAnimation);
    }

}
