/*
 * Draws a frame into a fresh bitmap the size of the view on each draw, then copies that bitmap
 * onto the canvas. The bitmap is filled with the primary colour and covered by a pink rounded
 * rectangle over the whole area. A rounded hole, inset by the stroke width, is then cut through
 * both with a DST_OUT paint, so only the border stays opaque.
 */
package cn.galtadex.cupid.android.common.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.utils.ScreenUtils;

public class LiveVideoViewMask extends View {
    private Paint fillPaint;
    private Paint clearPaint;

    public LiveVideoViewMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.FILL);
        // DST_OUT removes the bitmap's existing pixels wherever this paint fills, making that
        // shape transparent.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw is not called, so only this bitmap is drawn, with no background. createBitmap
        // throws if the width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(bitmap);
        int stroke = ScreenUtils.dp2px(5);
        // With a 5dp stroke, the outer corners use a 40dp radius, while the hole uses 37dp.
        int maskRadius = stroke * 8;
        int clearRadius = ScreenUtils.dp2px(37);

        maskCanvas.drawColor(ScreenUtils.getColor(R.color.colorPrimary));
        //画填充图形
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFB0D5);
        RectF maskRect = new RectF(0, 0, getWidth(), getHeight());
        maskCanvas.drawRoundRect(maskRect, maskRadius, maskRadius, fillPaint);

        RectF clearRect = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        maskCanvas.drawRoundRect(clearRect, clearRadius, clearRadius, clearPaint);

        maskCanvas.save();
        canvas.drawBitmap(bitmap, 0, 0, fillPaint);
    }
}
