/*
 * Custom view that draws one week as seven equal cells, Monday to Sunday, each showing its day of
 * the month, with one cell highlighted. setDate works out the Monday of the given date's week,
 * fills the seven labels and selects that date's cell; it runs once during construction with the
 * current date. onMeasure fixes the size from the screen width and a 40 dp height, and onDraw
 * splits that width by seven. A tap's x coordinate picks the highlighted cell on finger up, then
 * the view redraws.
 */
package net.quanotec.app.yodoosaas.sign.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.sign.SignUtils;

/**
 * 后台显示一整周的日期,本类为后台周显示画布
 *
 */
public class WeekView extends View {
    static final String TAG = WeekView.class.getSimpleName();

    private int textColor;                 //文字color
    private int backColor;
    /**
     * Overwritten with 40 dp on every measure pass, so a value from setHeight lasts only until the
     * next layout.
     */
    private int height;

    private List<String> weekDays;        //周

    private int totalWidth;               //这个wVIEW的宽度
    private Path gridPath;                //画分割线的path

    private Paint textPaint;              //周文字画笔
    private Paint borderPaint;            //分割线画笔
    private Paint selectPaint;            //点击日子背景色

    /**
     * -1 means no cell is highlighted; onDraw checks for this before drawing the fill.
     */
    private int selectedIndex;      //点击的item的下标（周一到周日:0->6)
    private Context context;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    /**
     * 画笔初始化
     */
    private void initPaints() {

        // Runs before the paints are made; setDate only fills labels and the index, so it does not
        // need them.
        setDate(new Date());
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#CCCCCC"));
        borderPaint.setStyle(Paint.Style.STROKE);

        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStyle(Paint.Style.FILL);        //填充
        selectPaint.setColor(Color.parseColor("#99CCFF"));

        gridPath = new Path();

    }

    /**
     * 画后台周
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // totalWidth / 7 is integer division, so a width of 1064 gives cells of 152 and any
        // remainder pixels stay at the right edge.
        float itemWidth = totalWidth/7;          //周七天平分宽度

        // background
        canvas.drawColor(backColor);

        Log.d(TAG, "down index 2 = " + selectedIndex + ", cellWidth = " + itemWidth);

        // The fill covers the whole height of one cell: for index 2 with cells of 152 it spans x
        // 304 to 456.
        if (selectedIndex > -1) {
            /**
             * drawRect(float left, float top, float right, float bottom, Paint paint)
             * 画矩形，由坐标left,top,right,bottom和画笔paint决定
             */
            canvas.drawRect(itemWidth * selectedIndex, 0, itemWidth * (selectedIndex + 1), height, selectPaint);    //画点击效果（点击的item涂色）
        }

        // draw text
        textPaint.setColor(textColor);
        // Text height follows the view height, 30 percent of it, so a 120 px view uses 36 px text.
        textPaint.setTextSize(height*0.3f);

        if(weekDays != null){

            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();

            for (int i = 0; i < weekDays.size(); i++) {

                // ascent is negative, so height minus ascent minus descent, halved, puts the
                // baseline where the glyphs sit centered; the same value serves every cell.
                float centerTextY = (height - fontMetrics.ascent - fontMetrics.descent) / 2;     //上下居中

                /**
                 * drawText(String text, float x, float y, Paint paint)
                 * 画文字，由文字text和画笔paint决定，其中x,y参数是文字的起始点，这里需要注意y不是文字之下，而是文字的基线
                 */
                canvas.drawText(weekDays.get(i), itemWidth * i + itemWidth / 2, (float) centerTextY, textPaint);   //画字体   （每个字的x坐标有变化）
            }

        }

        // draw grid
        float density = getResources().getDisplayMetrics().density;
        // Half a dp in pixels, so lines stay thin at any screen density.
        float textWidth = (float) (0.5 * density);
        borderPaint.setStrokeWidth(textWidth);

        gridPath.moveTo(0, totalWidth);       //moveTo(float x, float y) 移动到某个点
        gridPath.rLineTo(height, 0);          //rLineTo(int dx, int dy) 画直线


        gridPath.moveTo(0, totalWidth);             //移动到左下角

        // Vertical lines at each multiple of the cell width, from the left edge at 0 onward.
        for (int i = 0; i < 9; i++) {
            gridPath.moveTo(i * itemWidth, 0);              //左上角
            gridPath.lineTo(i * itemWidth, height);         //左下角,得到垂直线
        }

        //画底部横线
        gridPath.moveTo(0, height - 1);
        // The bottom line sits one pixel above the edge so the stroke is not clipped.
        gridPath.lineTo(totalWidth, height - 1);

        gridPath.close();                                   // close()      封闭这条path

        /**
         * drawPath(Path path, Paint paint)
         * 画路径，由路径path和paint画笔决定
         */
        canvas.drawPath(gridPath, borderPaint);             //画分割线
        canvas.restore();

        super.onDraw(canvas);
    }

    /**
     * 强制设置一下后台周宽高,没有这个会被爆炸的
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //设置宽度(总宽度-margin用来软件微调)
        int screenW = getResources().getDisplayMetrics().widthPixels;
        // Width is the screen width less 16 dp, whatever width the parent offered.
        totalWidth = screenW - SignUtils.dpToPx(context,16);

        //设置高度
        height = SignUtils.dpToPx(context, 40);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        // Both specs are EXACTLY, so the super call records the same size again.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 点击周某一天的效果
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true below keeps the whole gesture coming to this view, which is what lets
        // ACTION_UP arrive; other actions are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                setSelectedDateByCoor(event.getX());
                break;
            }
            default: {
                break;
            }
        }

        return true;
    }

    /**
     * 设置文字color
     * @param txtColor
     */
    public void setTxtColor(int txtColor) {
        this.textColor = txtColor;
    }

    /**
     * 设置背景color
     * @param txtColor
     */
    public void setBackColor(int txtColor) {
        this.backColor = txtColor;
    }

    /**
     * 设置此周view的高度
     * @param height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 接受今天日期,分析出这周多少号
     * @param date  今天日期
     */
    public void setDate(Date date) {

        // The default time zone and locale calendar are used to read the date's fields.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // DAY_OF_WEEK is 1 for Sunday and 2 for Monday, so Monday gives 0 and Sunday 6.
        int day = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;              //今天选中周第几天 （周一：0）
        // Steps back to that week's Monday; for a Wednesday, (4 + 5) % 7 = 2, so two days back.
        cal.add(Calendar.DAY_OF_MONTH, -day);           //根据今天选中日 分析出周一时 Calendar指针指向为哪年哪月哪一天
        selectedIndex = day;                        //默认点击今天
        Log.d(TAG, "down index 1 = " + selectedIndex);
        weekDays = new ArrayList<>();
        for (int i = 0; i < 7; i++) {                       //周一到周日放入数组,准备画文字,显示那周几号(代表我选择的日期)
                // Steps the calendar a day at a time, so a week spanning a month end rolls over.
                weekDays.add(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
                cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        if(CommonConfig.initialized) {
            for (String date1 : weekDays) {
                Log.i("test", "我拿到日期了:" + date1);
            }
        }

    }

    /**
     * 根据点击的x坐标,分析出是点的周几
     * @param x
     */
    private void setSelectedDateByCoor(float x) {
        // Starts at -1 so an x that fits no cell leaves nothing highlighted.
        selectedIndex = -1;
        // Bounds use integer cell widths and strict comparisons, so an x exactly on a boundary, or
        // past seven full cells, keeps -1.
        if (x < totalWidth/7) {
            selectedIndex = 0;
        } else if (x > totalWidth/7 && x < totalWidth/7*2) {
            selectedIndex = 1;
        } else if (x > totalWidth/7*2 && x < totalWidth/7*3) {
            selectedIndex = 2;
        } else if (x > totalWidth/7*3 && x < totalWidth/7*4) {
            selectedIndex = 3;
        } else if (x > totalWidth/7*4 && x < totalWidth/7*5) {
            selectedIndex = 4;
        } else if (x > totalWidth/7*5 && x < totalWidth/7*6) {
            selectedIndex = 5;
        } else if (x > totalWidth/7*6 && x < totalWidth/7*7) {
            selectedIndex = 6;
        }

        // invalidate schedules onDraw so the new highlight appears.
        invalidate();
    }


}
