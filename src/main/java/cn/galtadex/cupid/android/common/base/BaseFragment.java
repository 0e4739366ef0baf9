package cn.galtadex.cupid.android.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private boolean firstResume = true;

    private BaseActivity baseActivity;

    protected ViewGroup rootView;

    /**
     * False before onActivityCreated() has run and again after onDestroy().
     */
    public boolean hasBaseActivity() {
        return baseActivity != null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, and nothing is done. Otherwise the flag that onSaveInstanceState stored
        // under "outState" picks which transaction runs.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean("outState");
            if (isSupportHidden) {
                getFragmentManager().beginTransaction().hide(this).commit();
            } else {
                getFragmentManager().beginTransaction().show(this).commit();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the isHidden() flag is written, under the key that onCreate reads back.
        outState.putBoolean("outState", isHidden());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated and injected once, then reused until onDetach() clears rootView, so injected fields
        // survive repeated calls.
        if (rootView == null) {

            rootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);

            ViewInjector.injectInto(this, rootView);
        }

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtils.logMessage("fragment->onActivityCreated->" + this);

        super.onActivityCreated(savedInstanceState);

        // The host must be a BaseActivity; any other type throws ClassCastException.
        baseActivity = (BaseActivity) getActivity();
        // Gets true only on the first pass through here for this instance.
        setFirstLoad(initialFlag);
        if (initialFlag) {
            initialFlag = false;
        }

        //准备就绪，开始数据加载
        if (lazyLoadPending) {
            // lazyLoad runs at most once, here. After that, setUserVisibleHint(true) and onResume() call onVisible
            // directly.
            lazyLoadPending = false;
            lazyLoad();
        }
    }

    public abstract void setFirstLoad(boolean initialFlag);

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    @Override
    public void onDetach() {
        LogUtils.logMessage("fragment->onDetach->" + this);

        super.onDetach();

        try {
            // Clears field "mChildFragmentManager" of Fragment by reflection. If the field is missing, the error is rethrown
            // and rootView is not cleared.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((ViewGroup) getView().getParent()).removeView(rootView);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so hasBaseActivity returns false afterwards.
        baseActivity = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // While the lazy load is still pending, becoming visible does not call onVisible.
            if (!lazyLoadPending) {
                onVisible();
            }
        }
        // 对用户不可见的时候执行
        else {
            // The first hide calls onFirstInvisible, and later hides call onInvisible.
            if (firstInvisible) {
                firstInvisible = false;
                onFirstInvisible();
            } else {
                onInvisible();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The first call does nothing and leaves the first showing to lazyLoad. From the second
        // call on, it calls onVisible when getUserVisibleHint() is true and registers for events.
        if (firstResume) {
            firstResume = false;
        } else {
            if (getUserVisibleHint() && lazyLoadPending == false) {
                onVisible();
            }
            //注册EventBus
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException er) {

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Same first-time rule as setUserVisibleHint(false): onFirstInvisible once, then onInvisible.
        if (getUserVisibleHint()) {
            if (firstInvisible) {
                firstInvisible = false;
                onFirstInvisible();
            } else {
                onInvisible();
            }
        }
        //EventBus反注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取页面资源Id
     *
     * @return layout或layout资源Id
     */
    public abstract int getLayoutId();

    /**
     * Stays true until onActivityCreated() runs. It gates onVisible in setUserVisibleHint() and onResume().
     */
    private boolean lazyLoadPending = true;

    /**
     * By default this only calls onVisible. Override it for one-time loading.
     */
    protected void lazyLoad() {
        onVisible();
    }


    private boolean firstInvisible = true;

    /**
     * By default the first hide is treated like any other.
     */
    protected void onFirstInvisible() {
        onInvisible();
    }

    protected abstract void onVisible();

    protected abstract void onInvisible();


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the same request code and results to every non-null child.
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null) {
            for (Fragment f : list) {
                if (f != null) {
                    f.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }


    private boolean initialFlag = true;

}
