/*
 * Draws a circular version emblem: a pale disc inside a dashed ring, the app logo at its centre,
 * and a small badge on the ring showing "V " plus the package's version name. The ring radius
 * comes from the logo width in the constructor, and the centre comes from onSizeChanged. One Paint
 * is shared and reconfigured step by step, so the order of calls in onDraw decides the colours.
 */
package com.ks.sbracelet1.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ks.sbracelet1.R;

public class VersionView extends View {
    private String COLOR       = "#66b147";
    private int    TEXT_SIZE   = 22;
    private String COLOR_BG    = "#EBFFE3";
    private PathEffect effects = new DashPathEffect(new float[]{10, 4}, 1);

    private Paint  paint;
    private Bitmap logo;
    private int centerX;
    private int centerY;
    private int radius;
    private Rect tempRect;

    public VersionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.parseColor(COLOR_BG));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
        logo = BitmapFactory.decodeResource(getResources(), R.drawable.version_logo);
        // The ring reaches 50 px past each side of the logo; a 200 px wide logo gives radius 150.
        radius = (logo.getWidth() + 100) / 2;
        tempRect = new Rect();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The centre stays at 0,0 until the first size change.
        centerX = w / 2;
        centerY = h / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBg(canvas);
        drawVersionText(canvas);

    }

    private void drawVersionText(Canvas canvas) {
        // If the package lookup fails, the text stays empty and the badge shrinks to radius 5.
        String versionName = "";
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            versionName = "V " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        paint.setTextSize(TEXT_SIZE);
        paint.getTextBounds(versionName, 0, versionName.length(), tempRect);
        // The colour is still the ring colour left by drawBg, so the badge is filled with it. The
        // badge radius is half the text width plus 5; with radius 150 the badge centre lands at
        // centerX + 129.9, centerY + 75.
        paint.setStyle(Paint.Style.FILL);
        // Badge sits on the ring, 30 degrees below the horizontal (cos 30 = sqrt(3) / 2)
        canvas.drawCircle(centerX + radius * 1.732f / 2, centerY + radius / 2, (tempRect.width() + 10) / 2, paint);
        // White is set only after the badge so that only the text is white; drawBg resets the
        // colour on the next draw.
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // Adding half the text height to the baseline roughly centres the text vertically in the
        // badge.
        canvas.drawText(versionName, centerX + radius * 1.732f / 2, centerY + radius / 2 + tempRect.height() / 2, paint);
    }

    private void drawBg(Canvas canvas) {
        // The dash effect stays on the shared paint for every later stroke.
        paint.setPathEffect(effects);
        paint.setColor(Color.parseColor(COLOR_BG));
        paint.setStyle(Paint.Style.FILL);
        // The disc is inset by 5 so it sits inside the 3 px dashed ring.
        canvas.drawCircle(centerX, centerY, radius - 5, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor(COLOR));
        canvas.drawCircle(centerX, centerY, radius, paint);
        // The logo is drawn last so it lies on top of the disc.
        canvas.drawBitmap(logo, centerX - logo.getWidth() / 2, centerY - logo.getHeight() / 2, paint);

    }


}
