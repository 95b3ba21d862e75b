package galvalio.app.android.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.CardView;
import android.view.ViewGroup;

import galvalio.app.android.flow.personal.CardFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of bicycle cards. baseElevation is the resting card elevation in px; ShadowTransformer
 * raises the current card from it.
 */
public class CardFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<CardFragment> mFragments = new ArrayList<>();
    private float mBaseElevation;

    public CardFragmentPagerAdapter(FragmentManager fm, float baseElevation) {
        super(fm);
        mBaseElevation = baseElevation;
    }

    public void addCardFragment(CardFragment fragment) {
        mFragments.add(fragment);
    }

    public float getBaseElevation() {
        return mBaseElevation;
    }

    /**
     * Null for a position out of range or a card whose view is not created yet.
     */
    public CardView getCardViewAt(int position) {
        if (position < 0 || position >= mFragments.size()) {
            return null;
        }
        return mFragments.get(position).getCardView();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // A state restore may hand back another instance; keep the one actually shown.
        if (fragment instanceof CardFragment) {
            mFragments.set(position, (CardFragment) fragment);
        }
        return fragment;
    }
}
