/*
 * Static helpers, none holding state, for several app needs: a '#'-separated skip list of invitee
 * uids kept in App preferences, query-string parsing, a process-presence check, WeChat webpage
 * sharing, WebView setup, and intents for opening files and URLs. Sharing starts in
 * downloadImageAndShare, which fetches the image with OkHttp and passes it to sendWebpageToWeChat.
 * That method trims the text, shrinks the image with compressThumbnail (built on
 * calculateScaledSize and scaleBitmap) and stores the result through bitmapToPngBytes.
 */
package cn.galtadex.cupid.android.common;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.module.play.message.ShareInfo;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.NetworkUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;
import cn.galtadex.cupid.android.utils.callback.ValueCallback;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CommonUtils {

    public static boolean isSkippedInvitee(){
        String skipStr = App.getString("skip_inviteser","");
        LogUtils.logMessage("跳过的用户：" + skipStr);
        // Skipped accounts are stored as one string of '#'-prefixed uids, for example "#12#34";
        // the closing '#' keeps uid 1 from matching "#12".
        return (skipStr + "#").contains("#" + App.getString("account_uid", "") + "#");
    }

    /**
     * Appends the current uid without checking for it, so calling this twice for uid 12 stores
     * "#12#12"; isSkippedInvitee still matches.
     */
    public static void addSkippedInvitee(){
        String skipStr = App.getString("skip_inviteser","");
        App.putString("skip_inviteser", skipStr + "#"+App.getString("account_uid", ""));
    }

    /**
     * Splits everything after the first '?' on '&'. Example: "p?a=1&b&a=3" yields a="3" and b="",
     * because later keys overwrite earlier ones. No URL decoding or fragment stripping is done, so
     * "p?a=1#top" gives a="1#top". A URL without '?' gives an empty map, and a null url throws
     * NullPointerException.
     */
    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> map = new HashMap<>();
        int i = url.indexOf("?");
        if (i != -1) {
            String str = url.substring(i + 1, url.length());
            String[] params = str.split("&");
            for (String param : params) {
                // Only the part before the second '=' is kept as the value, so "c=1=2" stores
                // c="1"; an empty query such as "p?" stores an empty key with an empty value.
                String subParams[] = param.split("=");
                map.put(subParams[0], subParams.length > 1 ? subParams[1] : "");
            }
        }
        return map;
    }

    /**
     * 判断当前进程是否在运行中的应用进程列表中
     */
    public static boolean isAppInForeground(Context context) {
        // Returns true only when the running-process list holds an entry with this process's pid
        // and a name equal to the package name. A process running under any other name never
        // matches, and importance is not read. A null or empty list gives false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.isEmpty()) {
            return false;
        }
        String packageName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.pid == myPid && packageName.equals(appProcess.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a network it only shows a toast and returns, so callback is not called. Otherwise
     * the image is fetched asynchronously. Both outcomes dismiss the loading dialog, share, and
     * call callback with null on OkHttp's worker thread rather than the main thread.
     */
    public static void downloadImageAndShare(final BaseActivity activity, final ShareInfo shareInfo, final boolean timeline, final ValueCallback<Void> callback) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity.getString(R.string.error_unnet));
            return;
        }
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        Request request = builder.get().url(shareInfo.imgUrl).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                activity.dismissLoadingDialog();
                LogUtils.logMessage("下载图片-失败-" + shareInfo.imgUrl);
                // A failed download still shares, with the bundled share_logo as the thumbnail.
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_logo);
                sendWebpageToWeChat(timeline, bitmap, shareInfo);
                if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                activity.dismissLoadingDialog();
                LogUtils.logMessage("下载图片-成功-" + shareInfo.imgUrl);
                InputStream stream = response.body().byteStream();
                // decodeStream returns null for data it cannot decode, and the message then goes
                // out without a thumbnail.
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                response.close();
                sendWebpageToWeChat(timeline, bitmap, shareInfo);
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * 使用WXWEBPAGE样式分享
     */
    public static void sendWebpageToWeChat(boolean timeline, Bitmap bitmap, ShareInfo shareInfo) {
        // A null bitmap skips both compression and thumbData.
        if (bitmap != null) {
            bitmap = compressThumbnail(bitmap);
        }
        String title = shareInfo.title;
        String content = shareInfo.content;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareInfo.shareUrl;
        WXMediaMessage msg = new WXMediaMessage();
        // Over-long text is cut: a 600-character title becomes its first 511 characters, and 1200
        // characters of content become the first 1023.
        if (!TextUtils.isEmpty(title) && title.length() > 512) {
            title = title.substring(0, 511);
        }
        if (!TextUtils.isEmpty(content) && content.length() > 1024) {
            content = content.substring(0, 1023);
        }
        msg.title = title;
        msg.mediaObject = webpage;
        msg.description = content;
        if (bitmap != null) {
            msg.thumbData = bitmapToPngBytes(bitmap);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction string; timeline picks the
        // timeline scene, otherwise a chat session.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        App.getInstance().getWxApi().sendReq(req);
    }

    /**
     * Shrinks the bitmap to fit within 100×100, keeping its aspect ratio, and returns it as
     * decoded from its JPEG encoding of at most 32 KB.
     */
    public static Bitmap compressThumbnail(Bitmap bitmap) {
        int w = 100;
        int h = 100;
        float[] scales = calculateScaledSize(bitmap.getWidth(), bitmap.getHeight(), w, h);
        // A scale of 1 means the bitmap already fits. Otherwise the same factor is applied to both
        // axes so the aspect ratio is kept.
        if (scales[2] != 1) {
            bitmap = scaleBitmap(bitmap, scales[2], scales[2]);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        int quality = 100;
        // Integer division keeps the loop running while the JPEG is 33792 bytes or more, lowering
        // quality by 10 each pass: 90, 80, 70 and so on.
        while (stream.toByteArray().length / 1024 > 32) {
            stream.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        return BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
    }

    /**
     * Returns {newWidth, newHeight, scale} fitting width×height inside w×h with the proportions
     * kept. A zero bound leaves that axis unlimited, a zero width or height leaves the size
     * unchanged, and sizes already inside the bounds come back with scale 1. Example: 400×200 into
     * 100×100 takes the width branch with scale 100/400 = 0.25, giving {100, 50, 0.25}.
     */
    public static float[] calculateScaledSize(float width, float height, int w, int h) {
        float newWidth = width;
        float newHeight = height;

        if (width != 0 && height != 0) {
            float max = Math.max(width, height);
            // The longer side is scaled to its bound first; a square image takes this branch
            // because max equals width.
            if (max == width && w != 0 && width > w) {
                // scale the height accordingly
                float scale = w / width;
                newWidth = Math.round(scale * width);
                newHeight = Math.round(scale * height);

                // The second pass matters only when the bounds differ in shape: 400×200 into
                // 100×40 first gives 100×50, then scale 40/50 = 0.8 gives 80×40.
                if (h != 0 && newHeight > h) {
                    scale = h / newHeight;
                    newWidth = Math.round(scale * newWidth);
                    newHeight = Math.round(scale * newHeight);
                }
            } else if (max == height && h != 0 && height > h) {
                // scale the width accordingly
                float scale = h / height;
                // Example: 150×300 into 100×100 uses scale 100/300, giving 50×100.
                newWidth = Math.round(scale * width);
                newHeight = Math.round(scale * height);

                if (w != 0 && newWidth > w) {
                    scale = w / newWidth;
                    newWidth = Math.round(scale * newWidth);
                    newHeight = Math.round(scale * newHeight);
                }
            }
        }

        // The reported scale is recomputed from the rounded width alone, and compressThumbnail
        // applies it to both axes; an unchanged size gives 1.
        float scale = newWidth / width;
        if (scale <= 0) {
            scale = 1;
        }

        return new float[] { newWidth, newHeight, scale };
    }

    /**
     * Creates a new bitmap from the whole source transformed by the matrix; the true argument
     * turns on filtering for smoother scaling.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleH, float scaleV) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleH, scaleV);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * PNG is lossless, so the encoder ignores the quality value. The close exception is swallowed,
     * and closing a ByteArrayOutputStream has no effect in any case.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
        }
        return bytes;
    }

    @SuppressLint("NewApi")
    public static void setupWebView(final Context context, final WebView webView, final View progressView, WebViewClient client, WebChromeClient chromeClient) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT < 19) {
            // 通过layoutAlgorithm方法设置网页布局算法
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        // 不支持缩放
        webSettings.setSupportZoom(false);
        // 隐藏原生的缩放控件
        webSettings.setBuiltInZoomControls(false);
        // A wide viewport together with overview mode makes pages follow their viewport meta tag
        // and start zoomed out to the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 支持缓存
        webSettings.setAppCacheEnabled(true);
        // 支持DOM Storage
        webSettings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT <= 17) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 开启查看网页Console
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条样式

        if (client == null) {
            client = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the URL here and returning true keeps links inside this WebView
                    // instead of handing them to another app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The bar restarts at 0 on each page start, and onProgressChanged below then
                    // advances it.
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                        if(progressView instanceof ProgressBar){
                            ((ProgressBar)progressView).setProgress(0);
                        }
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                }

            };
            webView.setWebViewClient(client);
        } else {
            webView.setWebViewClient(client);
        }

        if (chromeClient == null) {
            chromeClient = new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (progressView != null && progressView instanceof ProgressBar) {
                        ((ProgressBar) progressView).setProgress(newProgress);
                    }
                }
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    // The dialog is built on this context, so it must be one that can show
                    // dialogs, such as an Activity.
                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage(message)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    result.cancel();
                                }
                            }).create().show();
                    // Returning true means the app handles the alert. confirm or cancel must be
                    // called, or the page's script stays blocked.
                    return true;
                }
            };
            webView.setWebChromeClient(chromeClient);
        } else {
            webView.setWebChromeClient(chromeClient);
        }
    }

    /**
     * Returns {widthPixels, heightPixels} of the default display as floats, following the current
     * orientation.
     */
    public static float[] getScreenSize(Context context){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        return new float[]{dm.widthPixels,dm.heightPixels};
    }

    public static <T> boolean isListEmpty(List<T> list) {
        // Null counts as empty, so callers need no separate null check.
        return (list == null || list.size() == 0);
    }

    public static void openFile(Context context, String path, String mimeType) {
        Uri uri = Uri.parse("file://" + path);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(createFileIntent(path));
        }
    }

    public static Intent createFileIntent(String path) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(path));
        intent.setDataAndType(uri, "*/*");
        return intent;
    }

    /**
     * titles is optional. No FLAG_ACTIVITY_NEW_TASK is added here, so the context should be an
     * Activity.
     */
    public static void openUrl(Context context, String url, String... titles) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startWithChooser(context, intent, titles);
    }



    private static void startWithChooser(Context context, Intent intent, String... titles) {
        // Only the first title is used. A null, missing or empty first title starts the intent
        // directly without a chooser.
        if (titles != null && titles.length != 0 && !TextUtils.isEmpty(titles[0])) {
            context.startActivity(Intent.createChooser(intent, titles[0]));
        } else {
            context.startActivity(intent);
        }
    }
}
