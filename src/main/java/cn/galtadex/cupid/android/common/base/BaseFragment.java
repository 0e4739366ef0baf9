package cn.galtadex.cupid.android.common.base;

import android.os.Bundle;
import android.support.v4.app.j;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.c_2;
import org.greenrobot.eventbus.e;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends j implements View.OnClickListener {

    private boolean firstResume = true;

    private BaseActivity baseActivity;

    protected ViewGroup rootView;

    /**
     * False before h() has run and again after t().
     */
    public boolean hasBaseActivity() {
        return baseActivity != null;
    }

    @Override
    public void o() {
        super.o();
    }

    @Override
    public void f(Bundle savedInstanceState) {
        super.f(savedInstanceState);
        // A null bundle means a fresh start, and nothing is done. Otherwise the flag that j stored
        // under "outState" picks which transaction runs.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean("outState");
            if (isSupportHidden) {
                g().a().c(this).c();
            } else {
                g().a().b(this).c();
            }
        }
    }

    @Override
    public void j(Bundle outState) {
        // Only the k() flag is written, under the key that f reads back.
        outState.putBoolean("outState", k());
    }

    @Override
    public View a(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated and injected once, then reused until v() clears rootView, so injected fields
        // survive repeated calls.
        if (rootView == null) {

            rootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);

            ViewInjector.injectInto(this, rootView);
        }

        return rootView;

    }

    @Override
    public void h(Bundle savedInstanceState) {
        LogUtils.logMessage("fragment->onActivityCreated->" + this);

        super.h(savedInstanceState);

        // The host must be a BaseActivity; any other type throws ClassCastException.
        baseActivity = (BaseActivity) e();
        // Gets true only on the first pass through here for this instance.
        setFirstLoad(initialFlag);
        if (initialFlag) {
            initialFlag = false;
        }

        //准备就绪，开始数据加载
        if (lazyLoadPending) {
            // lazyLoad runs at most once, here. After that, c(true) and p() call onVisible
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
    public void v() {
        LogUtils.logMessage("fragment->onDetach->" + this);

        super.v();

        try {
            // Clears field "t" of j by reflection. If the field is missing, the error is rethrown
            // and rootView is not cleared.
            Field childFragmentManager = j.class.getDeclaredField("t");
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
    public void s() {
        super.s();

        ((ViewGroup) n().getParent()).removeView(rootView);
    }


    @Override
    public void t() {
        super.t();
        // Cleared so hasBaseActivity returns false afterwards.
        baseActivity = null;
    }

    @Override
    public void c(boolean isVisibleToUser) {
        super.c(isVisibleToUser);
        if (isVisibleToUser) {
            // While the lazy load is still pending, becoming visible does not call onVisible.
            if (!lazyLoadPending) {
                onVisible();
            }
        }
        // 对用户不可见的时候执行
        else {
            // The first hide calls onFirstVisible, and later hides call onInvisible.
            if (firstVisible) {
                firstVisible = false;
                onFirstVisible();
            } else {
                onInvisible();
            }
        }

    }

    @Override
    public void p() {
        super.p();
        // The first call does nothing and leaves the first showing to lazyLoad. From the second
        // call on, it calls onVisible when m() is true and registers for events.
        if (firstResume) {
            firstResume = false;
        } else {
            if (m() && lazyLoadPending == false) {
                onVisible();
            }
            //注册EventBus
            try {
                c_2.a().a(this);
            } catch (e er) {

            }
        }
    }

    @Override
    public void q() {
        super.q();

        // Same first-time rule as c(false): onFirstVisible once, then onInvisible.
        if (m()) {
            if (firstVisible) {
                firstVisible = false;
                onFirstVisible();
            } else {
                onInvisible();
            }
        }
        //EventBus反注册
        c_2.a().b(this);
    }

    /**
     * 获取页面资源Id
     *
     * @return layout或layout资源Id
     */
    public abstract int getLayoutId();

    /**
     * Stays true until h() runs. It gates onVisible in c() and p().
     */
    private boolean lazyLoadPending = true;

    /**
     * By default this only calls onVisible. Override it for one-time loading.
     */
    protected void lazyLoad() {
        onVisible();
    }


    private boolean firstVisible = true;

    /**
     * By default the first hide is treated like any other.
     */
    protected void onFirstVisible() {
        onInvisible();
    }

    protected abstract void onVisible();

    protected abstract void onInvisible();


    @Override
    public void a(int requestCode, String[] permissions, int[] grantResults) {
        super.a(requestCode, permissions, grantResults);
        // Passes the same request code and results to every non-null child.
        List<j> list = h().c();
        if (list != null) {
            for (j f : list) {
                if (f != null) {
                    f.a(requestCode, permissions, grantResults);
                }
            }
        }
    }


    private boolean initialFlag = true;

}
