/*
 * Draws its string one character at a time with its own Paint, wrapping to a new line when the
 * next character does not fit the measured width. It can cut the text off with "..." on the line
 * given by the public ellipsisLine field. Styling comes from attributes in a custom XML namespace,
 * and the text color is parsed from a color string. onMeasure stores the width and counts wrapped
 * lines to set the height, and onDraw repeats that walk to place each glyph. setText stores the
 * string and requests a new layout; when an ellipsis is drawn, an optional listener hears which
 * line holds it.
 */
package com.ralrolio.lcgj.ui.UI_tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

public class MyTextView3 extends TextView {

    private final String namespace = "http://www.ralrolio.com/";
    // 色彩阴影半径,x方向位移,y方向位移
    private int shadowColor, shadowDx, shadowDy, shadowRadius;
    private float textSize;
    private int maxLines;
    private int textStyle;//0-Normal,1-Bold
    private float paddingLeft, paddingRight, paddingBottom, marginLeft, marginRight;
    private float availableWidth;
    private int measuredWidth;
    /**
     * No method in this class sets this field, so callers assign it directly.
     */
    public int ellipsisLine = 0;//0表示无行限制，否则表示实际行号
    private Paint paint = new Paint();
    private static Context appContext;
    private LineChangeListener lineChangeListener = null;
    private String text;
    /**
     * Opaque white by default. It is kept when the textColor attribute is missing or not a valid
     * color, because the parse below throws and the exception is caught.
     */
    private int textColor=0xffffffff;
    public MyTextView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        // Shadow color defaults to opaque white.
        shadowColor = attrs.getAttributeIntValue(namespace, "shadowColor", 0xFFFFFFFF);
        shadowDx = attrs.getAttributeIntValue(namespace, "shadowDx", 0);
        shadowDy = attrs.getAttributeIntValue(namespace, "shadowDy", 0);
        shadowRadius = attrs.getAttributeIntValue(namespace, "shadowRadius", 0);
        textSize = attrs.getAttributeIntValue(namespace, "textSize", 15);
        try{
            // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws for a
            // missing or unrecognised value.
            textColor = Color.parseColor(attrs.getAttributeValue(namespace, "textColor"));
        }catch(Exception e){
            e.printStackTrace();
        }
        maxLines = attrs.getAttributeIntValue(namespace, "maxLines", 1);
        String style = attrs.getAttributeValue(namespace, "textStyle");
        if (style != null) {
            if (style.equals("bold")) {
                textStyle = 1;
            } else {
                textStyle = 0;
            }
        }
        paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", 0);
        paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", 0);
        paddingBottom = attrs.getAttributeIntValue(namespace, "paddingBottom", 0);
        marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft", 0);
        marginRight = attrs.getAttributeIntValue(namespace, "marginRight", 0);
        textSize = dipToPx(context, textSize);
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        paint.setTextSize(textSize);
        Typeface font = Typeface.create(Typeface.SANS_SERIF, textStyle);
        paint.setTypeface(font);
        // -1 is the int value of 0xffffffff, so a white textColor takes the else branch, which
        // sets the same white; any other color is applied as parsed.
        if(textColor!=-1){
        	paint.setColor(textColor);
        }else{
        	paint.setColor(0xffffffff);
        }
        // 抗锯齿
        paint.setAntiAlias(true);
        //得到Activity对象
        Activity aty = (Activity) context;
        //得到WindowManager对象
        WindowManager wm = aty.getWindowManager();
        //得到Display对象
        Display display = wm.getDefaultDisplay();
        // 得到屏幕宽
        int displayWidth = display.getWidth();
        availableWidth = displayWidth - paddingLeft - paddingRight - marginLeft - marginRight;
    }

    /**
     * 15 dp at density 2.0 gives 30 + 0.5 = 30.5, truncated to 30 px.
     */
    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Takes a String, so calls passing a String bind here rather than to TextView's
     * setText(CharSequence). setHeight(0) requests a new layout, whose height onMeasure
     * recomputes.
     */
    public void setText(String text) {
        this.text = text;
        this.setHeight(0);
    }

    @Override
    public String getText() {
        return this.text;
    }

    public interface LineChangeListener {
        void onLineChanged(int currentLine);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (text != null) {
            char[] textCharArray = text.toCharArray();

            float drawedWidth = 0;
            int currentLine = 0;
            for (int i = 0; i < textCharArray.length; i++) {
                float charWidth = paint.measureText(textCharArray, i, 1);

                // The same cut-off rule as an absolute position. With paddingLeft 10, drawn 260,
                // char 15 and width 300: 10 + 260 + 30 = 300 still fits, so the character is
                // drawn. At drawn 261 it would not fit, and "..." is drawn there instead.
                if (ellipsisLine <= 0 || (ellipsisLine != (currentLine + 1)) || (paddingLeft + drawedWidth + charWidth + charWidth <= measuredWidth)) {

                    // Wraps when less than one character's width remains to the right of
                    // paddingLeft.
                    if ((measuredWidth - paddingLeft - drawedWidth) < charWidth) {
                        currentLine++;
                        drawedWidth = 0;
                    }
                    canvas.drawText(textCharArray, i, 1, paddingLeft + drawedWidth, (currentLine + 1) * textSize * 1.2f, paint);
                    drawedWidth += charWidth;
                } else {
                    canvas.drawText("...", paddingLeft + drawedWidth, (currentLine + 1) * textSize * 1.2f, paint);
                    if (lineChangeListener != null) {
                        // This runs on every draw that reaches the ellipsis, and it passes the
                        // 1-based line number.
                        lineChangeListener.onLineChanged(currentLine + 1);
                    }
                    return;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The width is stored for onDraw whatever the measure mode.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Text may not be set yet when the view is first measured
        char[] textCharArray = text != null ? text.toCharArray() : new char[0];

        float drawedWidth = 0;
        int currentLine = 0;
        // The line height is truncated to whole pixels; with textSize 40 it is 48.
        float hh = ((int) (textSize * 1.2)) * 1;
        for (int i = 0; i < textCharArray.length; i++) {
            float charWidth = paint.measureText(textCharArray, i, 1);

            // Counting stops once the ellipsis line begins, so the view is never taller than
            // ellipsisLine lines.
            if (ellipsisLine > 0 && ellipsisLine == currentLine + 1) {
                break;
            }

            if ((measuredWidth - paddingLeft - drawedWidth) < charWidth) {

                currentLine++;
                drawedWidth = 0;

                hh = (currentLine + 1) * ((int) (textSize * 1.2));
            }
            drawedWidth += charWidth;
        }
        int measuredHeight = (int) hh;
        // Adds 10 px below the computed lines.
        this.setMeasuredDimension(measuredWidth, measuredHeight + 10);
    }

    public void setOnLineChangeListener(LineChangeListener lineChangeListener) {
        this.lineChangeListener = lineChangeListener;
    }
}
