/*
 * Shows a horizontal ViewPager of caller-supplied ImageViews with a row of dots near the bottom.
 * It advances one page every three seconds and wraps from the last page to the first. loadData
 * fills mImageViews, which both the pager adapter and the dot row read, so pages and dots stay in
 * step. dispatchTouchEvent pauses the auto-advance on a press, re-arms it on release or cancel,
 * and detects a swipe past the last page. The auto-advance runs on a main-looper handler and is
 * removed when the view is detached.
 */
package galvalio.app.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner: a ViewPager of images with page dots. Swiping on past the last page calls
 * PagerListener.onSkip.
 */
public class ImageCycleView extends FrameLayout {

    /**
     * Used both before the first auto-advance and between later ones.
     */
    private static final long CYCLE_DELAY_MS = 3000;

    private ViewPager mViewPager;
    private LinearLayout mDotLayout;
    private List<ImageView> mImageViews = new ArrayList<>();
    /**
     * Kept across loadData and touches; the calls setAutoCycle(isAutoCycle) re-arm the timer with
     * the current setting.
     */
    private boolean isAutoCycle = true;
    private PagerListener mPagerListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * mDownX and mDownItem are recorded on ACTION_DOWN and compared on ACTION_UP.
     */
    private float mDownX;
    private int mDownItem;
    private int mTouchSlop;

    private final Runnable mCycleRunnable = new Runnable() {
        @Override
        public void run() {
            // With zero or one page the runnable stops re-posting itself until setAutoCycle posts
            // it again. With 3 pages, page 2 moves to (2 + 1) % 3 = 0, the first page.
            if (isAutoCycle && mImageViews.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
                mHandler.postDelayed(this, CYCLE_DELAY_MS);
            }
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The system's drag threshold in pixels; the skip check requires a swipe of twice this
        // distance.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDotLayout = new LinearLayout(context);
        mDotLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotParams.bottomMargin = dp(16);
        addView(mDotLayout, dotParams);
        // Keeps the highlighted dot on the selected page, whether the change came from a swipe or
        // from the auto-advance.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }

    public void setAutoCycle(boolean autoCycle) {
        isAutoCycle = autoCycle;
        // Removing first keeps at most one advance pending, so repeated calls do not shorten the
        // interval.
        mHandler.removeCallbacks(mCycleRunnable);
        if (autoCycle) {
            mHandler.postDelayed(mCycleRunnable, CYCLE_DELAY_MS);
        }
    }

    public void setPagerListener(PagerListener pagerListener) {
        mPagerListener = pagerListener;
    }

    /**
     * One page per entry, each showing the ImageView the callback returns for it.
     */
    public void loadData(List<ImageInfo> list, LoadImageCallBack callBack) {
        mImageViews.clear();
        if (list != null) {
            for (ImageInfo info : list) {
                // callBack must be non-null when the list has entries. Entries for which it
                // returns null are dropped, so page positions can differ from list indexes.
                ImageView imageView = callBack.loadAndDisplay(info);
                if (imageView != null) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mImageViews.add(imageView);
                }
            }
        }
        // A new adapter is set each time so the pager reads the new page count.
        mViewPager.setAdapter(new ImagePagerAdapter());
        buildDots();
        setAutoCycle(isAutoCycle);
    }

    private void buildDots() {
        mDotLayout.removeAllViews();
        // A single page needs no dots.
        if (mImageViews.size() < 2) {
            return;
        }
        for (int i = 0; i < mImageViews.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.setMargins(dp(4), 0, dp(4), 0);
            mDotLayout.addView(dot, params);
        }
        // Highlights whatever page the pager currently reports.
        updateDots(mViewPager.getCurrentItem());
    }

    private void updateDots(int selected) {
        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            // The selected dot is opaque white; the others are white with alpha 0x80.
            drawable.setColor(i == selected ? Color.WHITE : 0x80FFFFFF);
            mDotLayout.getChildAt(i).setBackgroundDrawable(drawable);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownItem = mViewPager.getCurrentItem();
                // Stops the auto-advance while a finger is down so the page does not change under
                // the touch.
                mHandler.removeCallbacks(mCycleRunnable);
                break;
            case MotionEvent.ACTION_UP:
                // This is -1 when there are no pages, which the last >= 0 test excludes.
                int last = mImageViews.size() - 1;
                // A leftward swipe that started and ended on the last page, which cannot scroll on.
                if (last >= 0 && mDownItem == last && mViewPager.getCurrentItem() == last
                        && mDownX - ev.getX() > mTouchSlop * 2 && mPagerListener != null) {
                    mPagerListener.onSkip();
                }
                setAutoCycle(isAutoCycle);
                break;
            case MotionEvent.ACTION_CANCEL:
                setAutoCycle(isAutoCycle);
                break;
        }
        // The event is passed on unchanged, so the pager still does its own scrolling.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any pending advance so the handler does not keep paging a detached view.
        mHandler.removeCallbacks(mCycleRunnable);
        super.onDetachedFromWindow();
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 16 dp at density 2.625 is 42.0, plus 0.5, truncated to 42.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its ImageView, which instantiateItem returns as the page
            // object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored ImageView itself is the page; destroyItem takes it out of the container
            // when the pager drops that page.
            ImageView imageView = mImageViews.get(position);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface PagerListener {
        void onSkip();
    }

    public interface LoadImageCallBack {
        ImageView loadAndDisplay(ImageInfo info);
    }

    /**
     * image is a String URL or an Integer drawable id; text and value ride along for callers.
     */
    public static class ImageInfo {
        public Object image;
        public String text;
        public String value;

        public ImageInfo(Object image, String text, String value) {
            this.image = image;
            this.text = text;
            this.value = value;
        }
    }
}
