/*
 * Shows toasts through one shared Toast, reusing it for new text and holding back the same text
 * while the last toast may still be on screen.
 */
package cn.galtadex.cupid.android.utils;

import android.widget.Toast;

import cn.galtadex.cupid.android.App;

/**
 * @description：Toast 工具
 */
public class ToastUtils {


    private static String lastMessage = "";

    private static Toast toast = null;

    /**
     * 最后显示的时间
     */
    private static long lastShowTime = 0;

    /**
     * 当前显示的时间
     */
    private static long currentShowTime = 0L;

    public static void showToast(String message){
        showToast(message, Toast.LENGTH_SHORT);
    }

    public static void showToast(String message, int duration){
        try{
            if(!ObjectUtils.isEmpty(message)){
                // The text that creates the Toast is not saved in lastMessage, so the next call
                // with that text takes the update branch and shows at once.
                if(toast == null){
                    toast =  Toast.makeText(App.getInstance(),message, duration);
                    toast.show();
                    currentShowTime = System.currentTimeMillis();
                }else{
                    currentShowTime = System.currentTimeMillis();
                    // The same text is shown again only once the last toast's time (2 s short,
                    // 3.5 s long) has passed. Different text updates the existing Toast instead.
                    if(message.equals(lastMessage)){
                        if(currentShowTime - lastShowTime > (duration == Toast.LENGTH_LONG ? 3500 : 2000)){
                            toast.show();
                        }
                    }else{
                        lastMessage = message;
                        toast.setText(message);
                        toast.show();
                    }
                }
                // Updated on every call, shown or not, so repeating the same text more often than
                // the window keeps it hidden.
                lastShowTime = currentShowTime;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
