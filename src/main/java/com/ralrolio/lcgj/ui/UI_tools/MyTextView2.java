/*
 * Draws its string one character at a time with its own Paint. It wraps to a new line when the
 * next character no longer fits in the measured width, and it can cut the text off with "..." on a
 * chosen line. Styling comes from attributes in a custom XML namespace, read once in the
 * constructor. onMeasure and onDraw run the same wrapping walk: onMeasure counts lines to set the
 * height, and onDraw places each glyph using the measuredWidth that onMeasure stored. setText and
 * setTextWithEllipsis store the string and request a new layout; when an ellipsis is drawn, an
 * optional LineChangeListener is told its line.
 */
package com.ralrolio.lcgj.ui.UI_tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.TextView;

public class MyTextView2 extends TextView {

    /**
     * Attributes are read from this namespace, not the android one, so android:textSize and
     * similar attributes do not change how the text is drawn.
     */
    private final String namespace = "http://www.ralrolio.com/";
    // 色彩阴影半径,x方向位移,y方向位移
    private int shadowColor, shadowDx, shadowDy, shadowRadius;
    private float textSize;
    private int textColor;
    private int maxLines;
    private int textStyle;//0-Normal,1-Bold
    private float paddingLeft, paddingRight, paddingBottom, marginLeft, marginRight;
    private float availableWidth;

    private int measuredWidth;

    public int ellipsisLine = 0;//0表示无行限制，否则表示实际行号

    private Paint paint = new Paint();
    private static Context appContext;
    private LineChangeListener lineChangeListener = null;

    private String text;

    public MyTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // appContext is static, so each new instance overwrites it with its application context.
        appContext = context.getApplicationContext();

        shadowColor = attrs.getAttributeIntValue(namespace, "shadowColor", -1);
        shadowDx = attrs.getAttributeIntValue(namespace, "shadowDx", 0);
        shadowDy = attrs.getAttributeIntValue(namespace, "shadowDy", 0);
        shadowRadius = attrs.getAttributeIntValue(namespace, "shadowRadius", 0);

        // Sizes are read as plain integers in dp; a missing textSize gives 15, which is converted
        // to pixels below.
        textSize = attrs.getAttributeIntValue(namespace, "textSize", 15);
        // The default -1 is the ARGB int 0xFFFFFFFF, opaque white.
        textColor = attrs.getAttributeIntValue(namespace, "textColor", -1);

        maxLines = attrs.getAttributeIntValue(namespace, "maxLines", 1);

        // textStyle stays 0 (normal) when the attribute is absent, and any value other than "bold"
        // also gives 0. The value goes to Typeface.create, where 1 means Typeface.BOLD.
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
        paint.setColor(textColor);
        paint.setAntiAlias(true); //抗锯齿
        // The context must be an Activity, or this cast throws ClassCastException, for example
        // when the view is inflated with the application context.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        // 得到屏幕宽
        int displayWidth = display.getWidth();
        availableWidth = displayWidth - paddingLeft - paddingRight - marginLeft - marginRight;
    }

    /**
     * Rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
     */
    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public void setTextWithEllipsis(String text, int line) {
        this.text = text;
        this.ellipsisLine = line;
        // setHeight(0) requests a new layout; onMeasure then replaces that height with one
        // computed from the wrapped lines.
        this.setHeight(0);
    }


    /**
     * This overload takes a String, so calls passing a String bind here rather than to TextView's
     * setText(CharSequence), whose text onDraw never draws.
     */
    public void setText(String text) {
        this.text = text;
        this.setHeight(0);
    }

    /**
     * Returns null until text has been set.
     */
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

                // Drawing goes ahead unless all three hold: an ellipsis is set, this is its line
                // (ellipsisLine counts from 1, currentLine from 0), and the character plus room
                // for one more would pass the right edge. Example: width 300, paddingLeft 0, drawn
                // 270, char 20: 270 + 40 > 300, so "..." is drawn at x 270 instead.
                if (ellipsisLine <= 0 || ellipsisLine != currentLine + 1 || (drawedWidth + charWidth + charWidth <= measuredWidth - paddingLeft)) {

                    // Wraps when the remaining width is smaller than the character. This test
                    // comes after the ellipsis test, so a character that wraps onto the ellipsis
                    // line is not itself checked against that line's edge.
                    if ((measuredWidth - paddingLeft - drawedWidth) < charWidth) {

                        currentLine++;
                        drawedWidth = 0;
                    }

                    canvas.drawText(textCharArray, i, 1, paddingLeft + drawedWidth, (currentLine + 1) * textSize * 1.2f, paint);
                    drawedWidth += charWidth;
                } else {
                    canvas.drawText("...", paddingLeft + drawedWidth, (currentLine + 1) * textSize * 1.2f, paint);

                    if (lineChangeListener != null) {
                        // This runs inside onDraw, so the listener fires on every draw that
                        // reaches the ellipsis.
                        lineChangeListener.onLineChanged(currentLine + 1);
                    }
                    return;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The spec size is used whatever the measure mode, and it is stored for onDraw.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Text may not be set yet when the view is first measured
        char[] textCharArray = text != null ? text.toCharArray() : new char[0];

        float drawedWidth = 0;
        int currentLine = 0;
        // The line height is truncated to whole pixels: textSize 31 gives 37.2, kept as 37.
        float hh = ((int) (textSize * 1.2)) * 1;
        for (int i = 0; i < textCharArray.length; i++) {
            float charWidth = paint.measureText(textCharArray, i, 1);

            // Counting stops at the ellipsis line, so the height covers at most ellipsisLine
            // lines. With ellipsisLine 2, the loop breaks as soon as the second line starts,
            // leaving hh at two line heights.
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
