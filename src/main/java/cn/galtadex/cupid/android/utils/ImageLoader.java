package cn.galtadex.cupid.android.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import cn.galtadex.cupid.android.App;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.RequestCreator;

/**
 * The shorter overloads pass null and 0 so that everything funnels into the six-argument method.
 */
public class ImageLoader {

    /**
     * 加载图片
     *
     * @param imageView   图片视图
     * @param imgUrl      图片地址
     * @param placeHolder 占位图
     */
    public static void loadImage(ImageView imageView, String imgUrl, Integer placeHolder) {
        ImageLoader.loadImage(imageView, imgUrl, placeHolder, null);
    }

    /**
     * 加载图片
     *
     * @param imageView   图片视图
     * @param imgUrl      图片地址
     * @param placeHolder 占位图
     * @param tag         TAG
     */
    public static void loadImage(ImageView imageView, String imgUrl, Integer placeHolder, Object tag) {
        ImageLoader.loadImage(imageView, imgUrl, placeHolder, tag, 0, 0);
    }

    /**
     * 加载图片
     *
     * @param imageView   图片视图
     * @param imgUrl      图片地址
     * @param placeHolder 占位图
     * @param tag         TAG
     * @param width       图片校验宽度
     * @param height      图片校验高度
     */
    public static void loadImage(ImageView imageView, String imgUrl, Integer placeHolder, Object tag, int width, int height) {
        // With no view or an empty URL nothing is requested. The placeholder is still shown when
        // both the placeholder and the view are present.
        if (imageView == null || TextUtils.isEmpty(imgUrl)) {
            if (placeHolder != null && imageView != null) imageView.setImageResource(placeHolder);
            return;
        }
        RequestCreator builder = Picasso.with(App.getInstance().getApplicationContext()).load(imgUrl);
        if (placeHolder != null) {
            // The same resource id goes to both builder calls.
            builder.placeholder(placeHolder);
            builder.error(placeHolder);
        }
        // Size is applied only when both values are positive, so the 0, 0 passed by the shorter
        // overloads skips it.
        if (width > 0 && height > 0) {
            builder.resize(width, height);
        }
        if (tag != null) builder.tag(tag);
        builder.into(imageView);
    }

    public static void loadImage(String imgUrl, Integer errorId, Target target) {
        // Unlike the ImageView overload, an empty URL shows nothing here, not even the error
        // resource.
        if (target == null || TextUtils.isEmpty(imgUrl)) {
            return;
        }
        RequestCreator builder = Picasso.with(App.getInstance().getApplicationContext()).load(imgUrl);
        if (errorId != null) {
            builder.placeholder(errorId).error(errorId);
        }
        builder.into(target);
    }
}
