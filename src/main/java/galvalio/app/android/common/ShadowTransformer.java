/*
 * Registers itself on the pager when constructed. On each scroll callback it fetches the two cards
 * in view from the adapter and blends scale and elevation between them by the scroll offset.
 * enableScaling animates the current card at once. The transform, select and state callbacks are
 * empty, so paging effects come only from onPageScrolled.
 */
package galvalio.app.android.common;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

/**
 * While paging, the card coming to the centre grows towards 1.1 and its elevation rises towards
 * eight times the base; the card leaving goes back to 1 and the base.
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    /**
     * At weight 1 elevation is base times 8, e.g. base 2 px gives 16 px.
     */
    private static final float MAX_ELEVATION_FACTOR = 8;
    private static final float MAX_SCALE_GAIN = 0.1f;

    private ViewPager mViewPager;
    private CardFragmentPagerAdapter mAdapter;
    /**
     * The previous callback's offset, kept only to tell the scroll direction.
     */
    private float mLastOffset;
    private boolean mScalingEnabled;

    public ShadowTransformer(ViewPager viewPager, CardFragmentPagerAdapter adapter) {
        mViewPager = viewPager;
        mAdapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    public void enableScaling(boolean enable) {
        CardView currentCard = mAdapter.getCardViewAt(mViewPager.getCurrentItem());
        // Animates only on a real change; a card without a view is skipped, but the flag still
        // updates.
        if (currentCard != null && mScalingEnabled != enable) {
            float scale = enable ? 1 + MAX_SCALE_GAIN : 1;
            currentCard.animate().scaleX(scale).scaleY(scale);
        }
        mScalingEnabled = enable;
    }

    @Override
    public void transformPage(View page, float position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int currentPosition;
        int nextPosition;
        float offset;
        // Offsets falling from one call to the next mean the finger moves to the left page.
        boolean goingLeft = mLastOffset > positionOffset;
        if (goingLeft) {
            currentPosition = position + 1;
            nextPosition = position;
            // Example, going left at position 1, offset 0.3: current is 2, next is 1, offset
            // becomes 0.7, so card 2 gets weight 0.3 and card 1 gets 0.7.
            offset = 1 - positionOffset;
        } else {
            currentPosition = position;
            nextPosition = position + 1;
            offset = positionOffset;
        }
        mLastOffset = positionOffset;
        if (offset > 1) {
            offset = 1;
        }
        // Guards position + 1 running past the last page.
        if (currentPosition >= mAdapter.getCount()) {
            return;
        }
        setCard(mAdapter.getCardViewAt(currentPosition), 1 - offset);
        if (nextPosition < mAdapter.getCount()) {
            setCard(mAdapter.getCardViewAt(nextPosition), offset);
        }
    }

    /**
     * weight 1 is the centred look, 0 the resting one.
     */
    private void setCard(CardView card, float weight) {
        if (card == null) {
            return;
        }
        if (mScalingEnabled) {
            card.setScaleX(1 + MAX_SCALE_GAIN * weight);
            card.setScaleY(1 + MAX_SCALE_GAIN * weight);
        }
        float base = mAdapter.getBaseElevation();
        // Linear in weight, e.g. base 4 at weight 0.5 gives 4 + 4*7*0.5 = 18.
        card.setCardElevation(base + base * (MAX_ELEVATION_FACTOR - 1) * weight);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
