/*
 * Draws a battery icon bitmap centred in the view and fills a bar inside it whose width grows with
 * the charge percentage. init loads the icon and keeps half its width and height, so onDraw can
 * place it around the centre that onSizeChanged stores. setPercent picks the fill colour from the
 * level and asks for a redraw through postInvalidate, so onDraw uses the new value on the next
 * frame.
 */
package com.ks.sbracelet1.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.ks.sbracelet1.R;

public class BatteryView extends View {

    Handler mHandler;

    PaintFlagsDrawFilter filter;
    Paint paint;
    Bitmap bmp_icon;

    int percent = 0;

    public BatteryView(Context context) {
        super(context);
        init();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mHandler = new Handler();
        paint = new Paint();
        bmp_icon = BitmapFactory.decodeResource(getResources(), R.drawable.menu_battery_icon);
        // Half sizes, so the icon's top-left corner is the centre minus these values.
        icon_w = bmp_icon.getWidth() / 2;
        icon_h = bmp_icon.getHeight() / 2;

        filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // Applies the colour for the starting percent of 0, which is the yellow band.
        setPercent(percent);
    }

    int icon_h;
    int icon_w;
    int centerX;
    int centerY;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The filter turns on anti-aliasing and bitmap filtering for everything drawn on this
        // canvas.
        canvas.setDrawFilter(filter);
        canvas.drawBitmap(bmp_icon, centerX - icon_w, centerY - icon_h, null);
        int l = centerX - icon_w + 7;
        // The fill starts 7 px in from the icon's left edge and can span the icon width less 16
        // px, scaled by percent; a 100 px wide icon (icon_w 50) at 40 percent gives (100 - 16) *
        // 40 / 100 = 33 px, multiplying before dividing to keep integer precision.
        int r = l + (icon_w * 2 - 16) * percent / 100;
        // The fill sits 7 px below the icon's top and 6 px above its bottom.
        int t = centerY - icon_h + 7;
        int b = centerY + icon_h - 6;
        canvas.drawRect(l, t, r, b, paint);
    }

    public void setPercent(int p) {
        percent = p;
        // Below 30 the fill is yellow, from 30 to 64 white, and from 65 up green.
        if (percent < 30) {
            paint.setColor(Color.parseColor("#FFC90E"));
        } else if (percent < 65) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(Color.GREEN);
        }
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        // Until the first size change the centre is 0, 0.
        centerX = width / 2;
        centerY = height / 2;
        super.onSizeChanged(width, height, oldw, oldh);
    }

}
