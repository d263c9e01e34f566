/*
 * Draws a horizontal time ruler inside a scroll view and converts between scroll offsets and hour
 * positions. Ticks sit gap pixels apart with every fifth tick long, and an HH:00 label marks every
 * unit-th tick from 00:00 to 24:00. The scroll view is kept in a static field set by
 * setHorizontalScrollView, which the static scroll helpers and the settle runnable read, so that
 * call must come before them. Scroll offsets come in through setScrollerChanaged and go out to the
 * registered listener as label steps. gap and unit are static, so every instance shares them.
 */
package com.mivivo.buddy.webtv.CatchUpRuler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.util.Util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RuleView extends View {
    public interface onChangedListener {
        public void onSlide(float position);
    }

    public onChangedListener listener;
    private int maxValue = 240;

    /**
     * gap is the pixel distance between ticks and is overwritten by each init; unit is the number
     * of ticks between two labels, so one label step is gap * unit pixels.
     */
    public static float gap = 8, unit = 10;


    private float mFontSize;

    private float startX; // x starting point of drawing line.
    private float startY; // y starting point of drawing line.
    private float yLenght; // length of line

    private float textGap = 10;

    private float smallHeight = 10; // line height 10px;
    private float largeHeight = 22;

    private DisplayMetrics metrics = null;

    Paint paint;

    private Context context;

    public static int marginToLeft;
    private static MyHorizontalScrollView horizontalScrollView;

    public RuleView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void setHorizontalScrollView(MyHorizontalScrollView horizontalScrollView) {
        this.horizontalScrollView = horizontalScrollView;

        // Returning false leaves the event unconsumed, so the scroll view still drags and flings.
        // On finger up the settle runnable starts polling; on move any pending run is cancelled so
        // it does not run mid-drag.
        this.horizontalScrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        mScrollHandler.post(mScrollRunnable);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mScrollHandler.removeCallbacks(mScrollRunnable);
                        break;
                }
                return false;
            }
        });
    }


    Date d;

    public void init() {

        // Only used below to measure the width of a sample timestamp string.
        d = new Date(new Date().getTime() + 28800000);
        format = new DecimalFormat("00");

        metrics = new DisplayMetrics();
        WindowManager wmg = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wmg.getDefaultDisplay().getMetrics(metrics);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.text_h2));
        paint.setColor(Color.parseColor("#999999"));

        // mFontSize must be set and metrics filled before calculateTextWidth runs a few lines
        // down, because that method reads both.
        mFontSize = Util.dip2px(context, 20);
        startY = Util.dip2px(context, 20);
        yLenght = Util.dip2px(context, 10);
        gap = Util.dip2px(context, 20);
        // Tick 0 sits at half the screen width minus one horizontal margin.
        startX = Util.getScreenWidth(context) / 2.0F - getResources().getDimension(R.dimen.activity_horizontal_margin);
        String timeStampStr = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(d);
        float tmpUnitHalf = Util.px2dip(context, calculateTextWidth(timeStampStr)) / 2.0F;
        // The label's left edge is startX minus half the measured text width; the i * textGap term
        // is zero here. onDraw recomputes this from the 00:00 label.
        marginToLeft = (int) (startX - tmpUnitHalf + (float) 0 * textGap);
        // Bound to the main looper so the settle runnable runs on the UI thread, where the scroll
        // view is read.
        mScrollHandler = new Handler(context.getMainLooper());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is wide enough for all maxValue gaps plus one screen width less both margins.
        // For example, with gap at 40 px that is 9600 px plus the screen width minus the margins.
        float width = (maxValue) * gap + Util.getScreenWidth(context) - (getResources().getDimension(R.dimen.activity_horizontal_margin) * 2);
        setMeasuredDimension((int) width, heightMeasureSpec);
    }

    /**
     * decimal format for text drawing
     */
    private DecimalFormat format;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.parseColor("#ffcccccc"));
        // Draws maxValue + 1 ticks (0 to 240 inclusive); i % 5 == 0 makes ticks 0, 5, 10 and so on
        // long.
        for (int i = 0; i <= maxValue; i++) {

            if (i % 5 == 0) {
                yLenght = Util.dip2px(context, largeHeight); // length of the big line

            } else {
                yLenght = Util.dip2px(context, smallHeight);
            }

            canvas.drawLine(startX + (i * gap), startY, startX + (i * gap),
                    startY + yLenght - 3, paint);
        }

        paint.setTextSize(mFontSize);
        // Label spacing is one label every unit ticks; with gap 40 and unit 10 that is 400 px.
        textGap = gap * unit;


        paint.setColor(Color.parseColor("#191970"));

        // i runs from 0 to maxValue / unit = 24, giving 25 labels; i = 3 prints "03:00" at startX
        // + 3 * textGap, centred by subtracting half its width.
        for (int i = 0; i <= maxValue / unit; i++) {
            String timeStampStr = format.format(i + 0) + ":00";
            float tmpUnitHalf = Util.px2dip(context, calculateTextWidth(timeStampStr)) / 2.0F;
            canvas.drawText(
                    timeStampStr,
                    startX - tmpUnitHalf + (float) i * textGap,
                    startY + Util.dip2px(context, largeHeight) + Util.dip2px(context, 50), paint);

            // Tracks the left edge of the first label each time the ruler is drawn.
            if (i == 0) {
                marginToLeft = (int) (startX - tmpUnitHalf + (float) i * textGap);
                System.out.println("startX :  " + marginToLeft);
            }
        }
    }

    private float calculateTextWidth(String text) {
        // Null or empty text has zero width. Otherwise a fresh TextPaint is sized at mFontSize
        // times the display's scaledDensity and measures the text.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        TextPaint tp = new TextPaint();
        tp.setTextSize(mFontSize * metrics.scaledDensity);
        return tp.measureText(text);

    }

    int scrollWidth = 0;

    public void setScrollerChanaged(int l, int t, int oldl, int oldt) {
        scrollWidth = l;
        // Turns a pixel offset into label steps: with gap 40 and unit 10, l = 1200 gives 30 ticks
        // and then 3.0. The listener must be registered through onChangedListener first, or this
        // throws NullPointerException.
        float temp = scrollWidth / gap;
        float scroll = temp / unit;
        listener.onSlide(scroll);
    }

    public void onChangedListener(onChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置初始状态刻度位置
     *
     * @param defaultScaleValue
     */
    public void setDefaultScaleValue(float defaultScaleValue) {
        // The value is one-based: 4 with gap 40 gives (4 - 1) * 400 = 1200 px, which
        // setScrollerChanaged maps back to 3.0.
        final int scrollX = (int) ((defaultScaleValue - 1) * gap * unit);
        System.out.println("scroll x33 : " + scrollX);
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one; the scroll happens after 100 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                horizontalScrollView.smoothScrollTo(scrollX, 0);
            }
        }, 100);
    }

    /**
     * 最小刻度
     *
     * @param minDate
     */
    public void setMinScaleValue(Float minDate) {
    }

    /**
     * 最大刻度
     */
    public Float getMaxScaleValue() {
        return 33f;
    }

    /**
     * 最大刻度
     *
     * @param maxDate
     */
    public void setMaxScaleValue(Float maxDate) {
    }

    public static void setScaleScroll(float number) {
        // Scrolls by twice number in pixels from the current offset: number 5 moves 10 px. scrollX
        // only feeds the log line.
        float scroll = number + number;

        final int scrollX = (int) ((scroll - 1) * gap * unit);
        System.out.println("scale : " + scrollX + " " + scroll);
        horizontalScrollView.smoothScrollTo(((int) (horizontalScrollView.getScrollX() + scroll)), 0);
    }

    public static void setScaleScrollByTime(float number) {
        // Pairs with getCurrerntTimeInFloat: its +1 and the - 1 here cancel, so 14:30 (15.5)
        // scrolls to 14.5 * gap * unit.
        final int scrollX = (int) ((number - 1) * gap * unit);
        System.out.println("scroll x33 : " + scrollX);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                horizontalScrollView.smoothScrollTo(scrollX, 0);
            }
        }, 100);
    }

    public void ScaleScrollByTime() {
    }


    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Divides by xdpi over 160 (DENSITY_DEFAULT), not by density: px 320 on a 320 xdpi screen
        // gives 160.
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static float getCurrerntTimeInFloat() {
        // Hour plus minutes as a fraction, plus one: 14:30 gives 14 + 0.5 + 1 = 15.5.
        float number = ((float) Calendar.getInstance().getTime().getHours()) + (((float) Calendar.getInstance().getTime().getMinutes()) / (float) 60);
        return (number + 1);
    }

    public static float getCurrerntTimeInFloat1() {
        return ((float) Calendar.getInstance().getTime().getHours()) + (((float) Calendar.getInstance().getTime().getMinutes()) / (float) 60);
    }

    public String getCurrentTime() {
        Date date = new Date();
        DateFormat df = new SimpleDateFormat("HH:mm");
        return df.format(date);
    }

    DecimalFormat df = new DecimalFormat("0.0");
    /**
     * Starts at a value unlike a real scroll offset, so the first pass records the position and
     * reposts instead of treating the scroll as settled.
     */
    private int mCurrentX = -999999999;
    private Handler mScrollHandler = null;
    // Re-posts itself until the scroll position stops changing
    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Two equal readings in a row mean the scroll has stopped, so polling ends.
            if (mCurrentX == horizontalScrollView.getScrollX()) {
                try {
                    float temp = horizontalScrollView.getScrollX();
                    float temp1 = temp / (gap * unit);
                    String temp12 = df.format(temp1);
                    int x11 = (int) ((Double.parseDouble(temp12)) * gap * unit);
                } catch (NumberFormatException numExp)

                {
                    numExp.printStackTrace();
                }

                mScrollHandler.removeCallbacks(this);
            } else {
                mCurrentX = horizontalScrollView.getScrollX();
                // A zero delay still queues behind pending UI work, so the next reading comes
                // after the scroll view has moved.
                mScrollHandler.postDelayed(this, 0);
            }
        }
    };

    boolean isDraw = true;
}
