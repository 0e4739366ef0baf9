/*
 * Shows a titled, animated list of items and reports the picked position and item. It reports -1
 * and null when the user presses back or taps content outside the list. The layout and views come
 * from the BindView annotations through ViewInjector while BaseDialog is still being constructed.
 * showSelector keeps at most one dialog in the static instance, dismitting the previous one first.
 * Every close runs the hide animation first, then dismisses, then calls the listener.
 */
package cn.galtadex.cupid.android.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.control.AutoSizeListView;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.utils.AnimationHelper;
import cn.galtadex.cupid.android.utils.callback.SelectCallback;

import java.util.List;

@BindView(value = R.layout.view_item_selector)
public class SelectDialog<T> extends BaseDialog {
    /**
     * ViewInjector fills these fields before this class's initializers run. An initializer added
     * to any of them would reset the injected view.
     */
    @BindView(value = R.id.view_top_line)
    private View topLine;
    @BindView(value = R.id.tv_title)
    private TextView titleView;
    @BindView(value = R.id.lv_numbers)
    private AutoSizeListView listView;
    @BindView(value = R.id.view_container)
    private LinearLayout container;

    /**
     * Set in createContentView during BaseDialog construction, so the same no-initializer rule
     * applies.
     */
    private View contentView;

    private List<T> items;
    private OnItemSelectListener listener;

    private static SelectDialog instance;

    /**
     * Returns null and shows nothing for a null or empty list. The new dialog is built on the top
     * activity, and the wrapper listener passes the position and item to callback, tolerating a
     * null callback.
     */
    public static <ItemType> SelectDialog showSelector(String title, List<ItemType> items, final SelectCallback<SelectDialog, Integer, ItemType> callback) {
        if (items == null || items.size() == 0)
            return null;
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
        instance = new SelectDialog(ActivityStack.getTopActivity());
        instance.setListener(new OnItemSelectListener<ItemType>() {
            @Override
            public void onItemSelected(SelectDialog dialog, int position, ItemType result) {
                if (callback != null)
                    callback.call(dialog, position, result);
            }
        });

        instance.setTitleText(title);
        instance.setItems(items);
        // show reads items, so setItems has to run first.
        instance.show();
        return instance;
    }

    private SelectDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show, so the listeners attach then, after injection has
        // already filled listView and contentView.
        initListeners();
    }

    @Override
    public View createContentView() {
        // ViewInjector inflates view_item_selector from the class annotation using the Dialog's
        // context, which the Dialog constructor has already set. It then fills the annotated
        // fields.
        return contentView = ViewInjector.inject(this);
    }

    protected void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                dismissAnimated(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onItemSelected(SelectDialog.this, position, items.get(position));
                    }
                });
            }
        });
        // Clicks that no child consumes reach the root view and close the dialog as a cancel,
        // reporting -1 and null.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAnimated(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onItemSelected(SelectDialog.this, -1, null);
                    }
                });
            }
        });
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public static interface OnItemSelectListener<T1> {
        public void onItemSelected(SelectDialog dialog, int position, T1 result);
    }

    public void setTitleText(String title) {
        if (TextUtils.isEmpty(title)) {
            topLine.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        } else {
            topLine.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

    }

    public void setItems(List<T> items) {
        this.items = items;
        // Each call builds a new adapter backed by the list passed in.
        listView.setAdapter(new ItemAdapter(getContext(), R.layout.item_selector));
    }

    @Override
    public void show() {
        if (items.size() == 0)
            return;
        super.show();
        container.setVisibility(View.GONE);//先隐藏，稍后再以动画显示
        // The 30 ms delay is posted on the decor view, so the reveal animation starts only after
        // show has run.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                AnimationHelper.showWithAnimation(container, 3, null);
            }
        }, 30);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. The dialog closes only when the hide animation ends.
        dismissAnimated(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onItemSelected(SelectDialog.this, -1, null);
            }
        });
    }

    private void dismissAnimated(final Runnable callback) {
        AnimationHelper.hideWithAnimation(container, 3, new Runnable() {
            @Override
            public void run() {
                // dismiss runs before callback, so a callback that opens a new selector finds this
                // one already dismissed.
                dismiss();
                if (callback != null)
                    callback.run();
            }
        });
    }

    private class ItemAdapter extends ArrayAdapter<T> {
        ItemAdapter(Context context, int resource) {
            super(context, resource, SelectDialog.this.items);
        }

        @Override
        public int getCount() {
            // Counts from the field, so a null list yields 0 rows.
            return SelectDialog.this.items == null ? 0 : SelectDialog.this.items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getCount() > 0) {
                // Each call inflates a new row, ignoring convertView, and shows the item's
                // toString().
                View item = getLayoutInflater().inflate(R.layout.item_selector, null);
                TextView title = (TextView) item.findViewById(R.id.tv_title);
                title.setText(SelectDialog.this.items.get(position).toString());
                return item;
            }
            return null;
        }
    }
}
