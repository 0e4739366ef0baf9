/*
 * A FragmentPagerItem that also carries a numeric id, which LiveTabAdapter.getItemId reads.
 */
package cn.galtadex.cupid.android.module.live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

public class LiveTabItem extends FragmentPagerItem {

    private long id;

    protected LiveTabItem(CharSequence title, float width, String typeName, Bundle args, long id) {
        super(title, width, typeName, args);
        this.id = id;
    }

    /**
     * Defaults the page width to 1f. The fragment class is stored by its name and instantiated
     * later from that name.
     */
    public static LiveTabItem of(CharSequence title, Class<? extends Fragment> type, Bundle args, long id) {
        return LiveTabItem.of(title, 1f, type, args, id);
    }

    public static LiveTabItem of(CharSequence title, float width, Class<? extends Fragment> type, Bundle args, long id) {
        return new LiveTabItem(title, width, type.getName(), args, id);
    }

    public long getId() {
        return id;
    }
}
