/*
 * A PagerItems list of FragmentPagerItem, with a builder that adds items in the order given.
 */
package cn.galtadex.cupid.android.module.live.fragment;

import android.content.Context;

import com.ogaclejapan.smarttablayout.utils.PagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

public class LiveTabItems extends PagerItems<FragmentPagerItem> {

    public LiveTabItems(Context context) {
        super(context);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final LiveTabItems items;

        public Builder(Context context) {
            this.items = new LiveTabItems(context);
        }

        public Builder add(FragmentPagerItem item) {
            items.add(item);
            return this;
        }

        /**
         * Returns the builder's own list rather than a copy, so later add calls still change it.
         */
        public LiveTabItems build() {
            return items;
        }

    }
}
