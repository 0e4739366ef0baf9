/*
 * Converts between dp, sp and pixels with the application's display metrics, reads colours, and
 * measures views and the screen. The screen size is read once from the default display and kept in
 * static fields, where 0 means not yet read.
 */
package cn.galtadex.cupid.android.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.galtadex.cupid.android.App;

/**
 * @description：ScreenUtils
 */
public class ScreenUtils {

    private static int screenWidth = 0;

    private static int screenHeight = 0;

    public static int dp2px(float dpValue) {
        final float scale = App.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 3, 10.2 dp gives 30.6
        // + 0.5 = 31.1, so 31.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(float pxValue) {
        // Divides by scaledDensity, which includes the user's font scale, and rounds to the
        // nearest whole number in the same way.
        final float scale = App.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(float sp){
        // applyDimension scales by scaledDensity and the cast truncates, so 10.5 px becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, App.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * 获取颜色
     */
    public static int getColor(int resId) {
        return ContextCompat.getColor(App.getInstance(), resId);
    }

    /**
     * 设置View宽
     * @param view 视图
     * @param width 宽
     */
    public static void setViewWidth(View view, int width){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if(params != null){
            params.width = width;
            view.setLayoutParams(params);
        }
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        if(screenWidth == 0){
            initScreenSize();
        }
        return screenWidth;
    }

    /**
     * 获取视图视图宽度
     * @param view 视图
     * @return 宽度
     */
    public static int getViewWidth(View view){
        int width = 0;
        if(view != null){
            // UNSPECIFIED specs let the view measure to the size it wants, ignoring parent limits.
            // The call replaces the view's measured size.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            width = view.getMeasuredWidth();
        }
        return width;
    }

    private static void initScreenSize(){
        WindowManager windowManager = (WindowManager)App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
    }
}
