/*
 * Tracks whether the soft keyboard is showing by comparing the window's visible frame height on
 * each global layout with the height from the first layout, and offers calls to show or hide the
 * keyboard. setListener must be called first, because it installs the layout listener. Until that
 * listener runs, keyboardVisible stays false, so hideKeyboard does nothing and showKeyboard always
 * posts. unregister removes the listener and drops the callback.
 */
package cn.galtadex.cupid.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardManager {

    /**
     * 当前界面根视图
     */
    private View rootView;

    /**
     * Activity
     */
    private Activity activity;

    /**
     * 输入法管理器
     */
    public InputMethodManager inputMethodManager;

    /**
     * 键盘状态监听器
     */
    private KeyboardStateListener listener;

    /**
     * 当前的高度
     */
    private int currentHeight;

    /**
     * 不弹出键盘时候的高度(即最高的高度)
     */
    private int maxHeight;

    /**
     * 表示键盘是否显示
     */
    private boolean keyboardVisible;

    /**
     * 构造方法
     * @param rootViewWindow 现在Activity的根视图（即父视图）
     */
    public KeyboardManager(Activity activity, View rootViewWindow) {
        this.activity = activity;
        inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When no root view is given, the window's decor view is measured instead.
        if(rootViewWindow != null){
            this.rootView = rootViewWindow;
        }else {
            this.rootView = activity.getWindow().getDecorView();
        }
    }

    /**
     * 键盘状态改变监听
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            // The visible frame shrinks when the keyboard covers part of the window. The first
            // layout is taken as the keyboard-hidden height, so the keyboard is assumed to be down
            // when the listener is installed.
            rootView.getWindowVisibleDisplayFrame(rect);

            int height = rect.height();
            if(currentHeight == 0){
                currentHeight = height;
                maxHeight = height;
            }else {
                // Only a change in height raises an event. Example: with maxHeight 1800, a frame
                // of 1000 sets keyboardVisible and reports 800, and a later frame of 1800 reports
                // hidden. maxHeight is never updated after the first layout.
                if(currentHeight != height){
                    currentHeight = height;
                    keyboardVisible = currentHeight < maxHeight;
                    if(keyboardVisible){
                        int keyboardHeight = Math.abs(currentHeight-maxHeight);
                        if(listener != null) listener.onKeyboardShown(keyboardHeight);
                    }else {
                        if(listener != null) listener.onKeyboardHidden();
                    }

                }
            }
        }
    };

    /**
     * 注册键盘状态监听
     */
    public void setListener(KeyboardStateListener listener) {
        this.listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public interface KeyboardStateListener{
        public void onKeyboardShown(int keyboardHeight);
        public void onKeyboardHidden();
    }

    /**
     * 注销键盘状态监听
     */
    public void unregister(){
        if(rootView != null && layoutListener != null){
            // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean), so older releases
            // need the earlier method.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            } else {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
        if(listener != null){
            listener = null;
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(EditText editText){
        if(keyboardVisible){
            try {
                boolean success = false;
                // The EditText's window token is tried first, then the focused view's token. A
                // false result, or no view to use, schedules one retry 200 ms later on the main
                // thread with the decor view's token, and that retry's result is not checked.
                if (editText != null) {
                    success = inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }else {
                    View currentFocus = activity.getCurrentFocus();
                    if (currentFocus != null) {
                        success = inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                }
                if(!success){
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }, 200);
                }
            }catch (Exception e){
                LogUtils.logException( "KeyBoardManager-hideKeyBoard-Exception-e>", e);
            }
        }
    }

    /**
     * 显示键盘
     */
    public void showKeyboard(final EditText editText){
        if(!keyboardVisible){
            // Runs 200 ms later on the decor view. The EditText is made visible and focused first,
            // because showSoftInput acts on the focused view. Without an EditText, the decor view
            // is passed instead.
            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (editText != null) {
                            if(editText.getVisibility() != View.VISIBLE){
                                editText.setVisibility(View.VISIBLE);
                            }
                            if(!editText.isFocused()){
                                editText.requestFocus();
                            }
                            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        }else {
                            inputMethodManager.showSoftInput(
                                    activity.getWindow().getDecorView(),
                                    InputMethodManager.SHOW_IMPLICIT);
                        }
                    }catch (Exception e){
                        LogUtils.logException( "KeyBoardManager-showKeyBoard-Exception-e>", e);
                    }
                }
            }, 200L);
        }
    }
}
