/*
 * Pages fragments from a LiveTabItems list, creating each fragment from its FragmentPagerItem and
 * titling its tab from the same item. Every item must be a LiveTabItem, since getItemId casts to
 * read its id. instantiateItem and destroyItem keep weak references to the live fragments by
 * position.
 */
package cn.galtadex.cupid.android.module.live.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.lang.ref.WeakReference;

public class LiveTabAdapter extends FragmentPagerAdapter {

    private final SparseArrayCompat<WeakReference<Fragment>> fragmentRefs;
    private final LiveTabItems items;

    public LiveTabAdapter(FragmentManager fm, LiveTabItems items) {
        super(fm);
        this.items = items;
        this.fragmentRefs = new SparseArrayCompat<>(items.size());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        return getPagerItem(position).instantiate(items.getContext(), position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and recreate every page.
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter builds the fragment tag it looks up from this id, so two tabs with
        // the same id would share one fragment.
        return ((LiveTabItem) items.get(position)).getId();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            fragmentRefs.put(position, new WeakReference<>((Fragment)item));
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The reference is dropped before the superclass detaches the fragment.
        fragmentRefs.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPagerItem(position).getTitle();
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    protected FragmentPagerItem getPagerItem(int position) {
        return items.get(position);
    }
}
