/*
 * Draws a round avatar in three layers: a light grey disc, then the centre square of the head
 * bitmap scaled over the disc and clipped to it by SRC_IN, then an optional border ring.
 * loadHeadUrl passes the url and placeholder to ImageLoader with loadTarget. The target's
 * callbacks hand a bitmap to setHeadBmp, which stores it and asks for a redraw.
 */
package cn.galtadex.cupid.android.common.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.utils.ImageLoader;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.ScreenUtils;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

public class RoundHeadView extends View {

    private Paint backgroundPaint;//主要负责边框的颜色和内部背景的填充
    private Paint imagePaint;//主要负责内部图片的填充
    /**
     * Until it is set, only the grey disc and the border are drawn.
     */
    private Bitmap headBitmap;

    /**
     * White and 2dp are defaults only when attributes are given. With null attrs both stay 0, so
     * no border is drawn.
     */
    private int borderWidth;
    private int borderColor;

    /**
     * An Integer, so null can mean no placeholder.
     */
    private Integer placeholderRes;
    /**
     * onBitmapLoaded(Bitmap, ...) shows the loaded bitmap; onPrepareLoad(Drawable) decodes the placeholder only if one was
     * passed to loadHeadUrl.
     */
    private Target loadTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            setHeadBmp(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {

        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            if (placeholderRes != null) {
                setHeadBmp(BitmapFactory.decodeResource(getResources(), placeholderRes));
            }
        }
    };

    public RoundHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        readAttributes(attrs);
        //关闭硬件加速
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        imagePaint.setStyle(Paint.Style.FILL);
        // SRC_IN keeps the bitmap's pixels only where the grey disc already painted, which turns
        // the square into a circle.
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RoundHeadView);
            borderColor = ta.getColor(R.styleable.RoundHeadView_rhvBorderColor, Color.WHITE);
            // getDimension gives pixels as a float, and the cast truncates it.
            borderWidth = (int) ta.getDimension(R.styleable.RoundHeadView_rhvBorderWidth, ScreenUtils.dp2px(2));
            ta.recycle();
        }
    }

    /**
     * The placeholder is kept so onPrepareLoad(Drawable) in loadTarget can fall back to it.
     */
    public void loadHeadUrl(String url, Integer placeholder) {
        LogUtils.logMessage("DRAW", "setHeadUrl");
        placeholderRes = placeholder;
        ImageLoader.loadImage(url, placeholder, loadTarget);
    }

    public void setHeadBmp(Bitmap bmp) {
        LogUtils.logMessage("DRAW", "setHeadBmp");
        headBitmap = bmp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is (radius, radius) and radius is half the shorter side, so in a 100x60 view
        // the circle has radius 30 and sits at the left.
        int radius = (Math.min(getWidth(), getHeight())) / 2;
        LogUtils.logMessage("DRAW", "onDraw0");
        //填充背景
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.LTGRAY);
        // Inset by half the border so a stroke of that width centred here ends at the edge. For
        // example, radius 30 and border 4 give 28, and the ring reaches 30.
        canvas.drawCircle(radius, radius, radius - borderWidth / 2, backgroundPaint);

        if (headBitmap != null) {
            LogUtils.logMessage("DRAW", "onDraw1");
            // Crops the centre square. A 200x100 bitmap gives minSide 100 and targetX 50, so the
            // source spans x 50 to 150.
            int minSide = Math.min(headBitmap.getWidth(), headBitmap.getHeight());
            int targetX = (headBitmap.getWidth() - minSide) / 2;
            int targetY = (headBitmap.getHeight() - minSide) / 2;
            // The destination is the 2r square that bounds the disc.
            canvas.drawBitmap(headBitmap, new Rect(targetX, targetY, targetX + minSide, targetY + minSide), new Rect(0, 0, radius * 2, radius * 2), imagePaint);
        }

        if (borderWidth > 0) {
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(borderWidth);
            backgroundPaint.setColor(borderColor);
            // The ring is drawn last so it lies over the edge of the image.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2, backgroundPaint);
        }
    }
}
