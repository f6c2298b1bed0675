/*
 * Draws a bar chart: an x axis with tick marks and hour labels, y labels, one bar per data entry
 * scaled between yMin and yMax, and a tip box with the value of the bar under the last touch. The
 * XML constructor reads padding, colours, bar ratio and ranges from chart attributes and chooses
 * 24- or 12-hour labels from the USER_TIME_IS24 preference. setDatas can rescale yMax to the data
 * and rebuild the y labels; onTouchEvent stores the touch X and redraws so drawBar can find the
 * touched bar, using the size kept by onSizeChanged.
 */
package com.ks.sbracelet1.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ks.sbracelet1.R;

import java.util.Arrays;
import java.util.List;

public class ChartView extends View {

    /**
     * These paddings are the chart's own fields, set only by the XML constructor; the other
     * constructors leave them at 0.
     */
    float paddingLeft; // 左边距
    float paddingRight; // 右边距
    float paddingTop; // 上边距
    float paddingBottom; // 下边距

    /**
     * Number of x-axis tick marks; below 2 none are drawn.
     */
    int xLablesCount;
    /**
     * There are 24 labels, one per hour, and every second one is blank. xLables12 is the 12-hour
     * form.
     */
    List<String> xLables = Arrays.asList("0", "", "2", "", "4", "", "6", "", "8", "", "10", "", "12", "", "14", "", "16", "", "18", "", "20", "", "22", "");
    List<String> xLables24 = Arrays.asList("0", "", "2", "", "4", "", "6", "", "8", "", "10", "", "12", "", "14", "", "16", "", "18", "", "20", "", "22", "");
    List<String> xLables12 = Arrays.asList("1", "", "3", "", "5", "", "7", "", "9", "", "11", "", "1", "", "3", "", "5", "", "7", "", "9", "", "11", "");
    List<String> yLables = Arrays.asList("0", "1000", "2000", "3000");
    /**
     * When true, setDatas replaces yMax and yLables to fit each new data array.
     */
    boolean yLabelWithDatas = true;

    int[] datas;
    int xMin;
    int xMax;
    int yMin;
    /**
     * Top of the bar scale; drawBar clamps larger values down to it.
     */
    int yMax = 3000;

    Paint paint;
    int w;
    int h;

    int axisColor; // 坐标轴颜色

    int barColor; // 条柱颜色
    int tipBgColor = Color.parseColor("#88333333"); // 提示框背景色

    float barWidthRate; // 条柱宽度 bar宽度 = (总长度/数组长度) * barWidthRate

    private float touchX; // 触摸点X坐标

    public ChartView(Context context) {
        super(context);
        init();
    }

    public ChartView(Context context, AttributeSet att) {
        super(context, att);
        init();
        // Reads the "data" preferences file; a missing key means 24-hour labels.
        boolean is24 = context.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("USER_TIME_IS24", true);
        xLables = is24 ? xLables24 : xLables12;
        TypedArray t = context.obtainStyledAttributes(att, R.styleable.chart);
        xLablesCount = t.getInt(R.styleable.chart_xLablesCount, 0);
        paddingLeft = t.getDimension(R.styleable.chart_paddingLeft, 20);
        paddingRight = t.getDimension(R.styleable.chart_paddingRight, 20);
        paddingTop = t.getDimension(R.styleable.chart_paddingTop, 60);
        paddingBottom = t.getDimension(R.styleable.chart_paddingBottom, 60);
        // The bar width ratio is clamped to the range 0.1 to 1 below.
        barWidthRate = t.getFloat(R.styleable.chart_barWidth, 0.7f);
        yLabelWithDatas = t.getBoolean(R.styleable.chart_yLabelWithDatas, true);
        barColor = t.getColor(R.styleable.chart_barColor, Color.parseColor("#A8C97A"));
        axisColor = t.getColor(R.styleable.chart_axisColor, Color.parseColor("#999999"));
        if (barWidthRate > 1) {
            barWidthRate = 1;
        } else if (barWidthRate < 0.1f) {
            barWidthRate = 0.1f;
        }
        xMin = t.getInt(R.styleable.chart_xMin, 0);
        xMax = t.getInt(R.styleable.chart_xMax, 1440);
        yMin = t.getInt(R.styleable.chart_yMin, 0);
        // May be replaced later by setDatas when yLabelWithDatas is true.
        yMax = t.getInt(R.styleable.chart_yMax, 3000);
        t.recycle();
    }

    public ChartView(Context context, AttributeSet att, int defStyle) {
        super(context, att, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        w = width;
        h = height;
        super.onSizeChanged(width, height, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawAxis(canvas, paint);
        drawBar(canvas, paint);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Down, move and up all store the touch X, so the tip follows the finger and stays where
        // it was lifted; any other action keeps the old X but still redraws.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                break;
        }
        invalidate();
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * 画坐标轴
     */
    private void drawAxis(Canvas canvas, Paint paint) {
        paint.setColor(axisColor);
        // 画x轴
        canvas.drawLine(paddingLeft, h - paddingBottom, w - paddingRight, h - paddingBottom, paint);
        // 画x轴刻度线
        if (xLablesCount >= 2) {
            paint.setStrokeWidth(2);
            float xStart = paddingLeft;
            // Ticks split the axis into xLablesCount - 1 equal gaps so the first and last sit at
            // the ends; 7 ticks on a 600 px axis are 100 px apart.
            float xOffset = (w - paddingLeft - paddingRight) / (xLablesCount - 1);
            for (int i = 0; i < xLablesCount; i++) {
                canvas.drawLine(xStart, h - paddingBottom, xStart, h - paddingBottom + 5, paint);
                xStart += xOffset;
            }
        }

        // 画x刻度标签
        if (xLables != null && xLables.size() >= 2) {
            paint.setStrokeWidth(2);
            paint.setTextSize(24);
            paint.setTextAlign(Paint.Align.CENTER);
            // Labels are centred in equal cells rather than on ticks: 24 labels on a 480 px axis
            // get 20 px cells, the first centred at paddingLeft + 10.
            float xOffset = (w - paddingLeft - paddingRight) / xLables.size();
            float startOffet = paddingLeft + (xOffset / 2);
            for (int i = 0; i < xLables.size(); i++) {
                canvas.drawText(xLables.get(i), startOffet, h - paddingBottom + 35, paint);
                startOffet += xOffset;
            }
        }

        // 画y刻度标签
        if (yLables != null && yLables.size() >= 2) {
            paint.setStrokeWidth(2);
            paint.setTextSize(27);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setStyle(Paint.Style.FILL);

            float yStart = h - paddingBottom;
            // Y labels are spaced over size - 1 gaps from the axis up to paddingTop; index 0 is
            // skipped, and the rest are right-aligned to end at paddingLeft, 15 px below each
            // level.
            float yOffset = (h - paddingBottom - paddingTop) / (yLables.size() - 1);
            for (int i = 0; i < yLables.size(); i++) {
                if (i != 0) {
                    canvas.drawText(yLables.get(i), paddingLeft, 15 + yStart, paint);
                }
                yStart -= yOffset;
            }
        }
    }

    /**
     * 画条柱
     */
    private void drawBar(Canvas canvas, Paint paint) {
        if (datas == null) return;
        // 条宽
        paint.setColor(barColor);
        paint.setStyle(Paint.Style.FILL);
        // Each entry gets an equal slot and the bar is centred in it: a 480 px axis with 24
        // entries gives 20 px slots, and rate 0.7 makes 14 px bars with 3 px on each side.
        float barCanvasWidth = (w - paddingLeft - paddingRight) / datas.length;
        float barWidth = barCanvasWidth * barWidthRate;
        float barInterval = (barCanvasWidth - barWidth) / 2;

        float availableHeight = h - paddingBottom - paddingTop;

        float curX = paddingLeft + barInterval;
        float curY = h - paddingBottom - 1;

        float maxX = 0;
        float maxY = 0;
        int maxValue = 0;
        for (int data : datas) {
            // Clamping keeps each bar between the axis and paddingTop.
            if (data > yMax) {
                data = yMax;
            } else if (data < yMin) {
                data = yMin;
            }
            // Bar tops scale linearly, yMin at the axis and yMax at paddingTop; with range 0 to
            // 3000, availableHeight 300 and a value of 1500, the top is paddingTop + 150.
            float tmpY = paddingTop + (availableHeight - ((availableHeight * (data - yMin)) / (yMax - yMin)));
            canvas.drawRect(curX, tmpY, curX + barWidth, curY, paint);
            // A bar's touch zone is its whole slot, open on the left and closed on the right so
            // neighbours never both match; the stored value is the clamped one.
            if (touchX != -1 && touchX > curX - barInterval && touchX <= curX + barWidth + barInterval) {
                maxX = curX + barWidth / 2f;
                maxY = tmpY - 5f;
                maxValue = data;
            }
            curX += barCanvasWidth;
        }
        // 如果有触摸点，则画上提示框
        if (touchX != -1) {
            // If no slot matched, maxValue stays 0 and drawStepLine draws nothing.
            drawStepLine(canvas, paint, maxValue, maxX, maxY);
        }
    }

    /**
     * 画提示框
     */
    private void drawStepLine(Canvas canvas, Paint paint, int maxValue, float maxX, float maxY) {
        // Zero values get no tip; the box is 80 px wide and 40 px tall, ending 10 px above maxY,
        // with a short stem down to maxY, itself 5 px above the bar top.
        if (maxValue > 0) {
            paint.setColor(tipBgColor);
            canvas.drawRect(maxX - 40, maxY - 50, maxX + 40, maxY - 10, paint);
            canvas.drawLine(maxX, maxY - 8, maxX, maxY, paint);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.WHITE);
            // Text size carries over on the shared paint from the last label drawn in drawAxis.
            canvas.drawText(String.valueOf(maxValue), maxX, maxY - 20, paint);
        }
    }

    public void setxLablesCount(int xLablesCount) {
        this.xLablesCount = xLablesCount;
    }

    public void setxLables(List<String> xLables) {
        boolean is24 = getContext().getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("USER_TIME_IS24", true);
        Log.v("sss", "ssss---" + is24);
        // Reading the preference here lets a changed time format take effect after construction.
        this.xLables = is24 ? xLables24 : xLables12;
        invalidate();
    }

    public void setyLables(List<String> yLables) {
        // Takes effect on the next draw, and setDatas replaces it while yLabelWithDatas is true.
        this.yLables = yLables;
    }

    public void setDatas(int[] datas) {
        this.datas = datas;
        if (datas == null) {
            // With null data drawBar returns at once, so only the axis and labels are drawn.
            postInvalidate();
        } else {
            if (yLabelWithDatas) {
                int max = 0;
                for (int tmp : datas) {
                    if (tmp > max) {
                        max = tmp;
                    }
                }
                // Rounds the largest value up to a multiple of 300, capped at 40 units (12000), so
                // yMax divides into three whole steps: a maximum of 1250 gives 5 units, yMax 1500
                // and labels 0, 500, 1000, 1500.
                if (max % 300 == 0) {
                    max = (max / 300);
                } else {
                    max = (max / 300) + 1;
                }
                if (max > 40) {
                    max = 40;
                }
                yMax = max * 300;
                int interval = yMax / 3;
                yLables = Arrays.asList("0", String.valueOf(interval), String.valueOf(interval * 2), String.valueOf(interval * 3));
            }
            postInvalidate();
        }
    }

    /**
     * Setters from here on store the value without redrawing.
     */
    public void setxMin(int xMin) {
        this.xMin = xMin;
    }

    public void setxMax(int xMax) {
        this.xMax = xMax;
    }

    public void setyMin(int yMin) {
        this.yMin = yMin;
    }

    public void setyMax(int yMax) {
        // With yLabelWithDatas true, the next setDatas replaces this value.
        this.yMax = yMax;
    }
}
