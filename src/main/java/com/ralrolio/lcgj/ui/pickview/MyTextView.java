/*
 * A custom View that draws text one character at a time, wrapping at its measured width and ending
 * the third line with "..." when the text runs past it. setText first adds up each character's
 * bounds width plus 5 px spacing into totalTextWidth and takes the height of "j" as the line
 * height, then requests layout. onMeasure divides that total by the given width to pick a height
 * of one to three lines, and onDraw wraps the text against the same width. Size, colour and a
 * black 3 px shadow are fixed on the Paint at construction.
 */
package com.ralrolio.lcgj.ui.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class MyTextView extends View {

	private final String namespaceUri = "http://www.appnamespace.example/";
	private int width = -1;// 布局宽
	private int lineHeight = 0;// 每行高度
	private Paint paint;// 画笔
	private float startX = 0;// 起始X
	private float offsetY = 0;// 偏移Y
	int textSize;// 字号
	int textColor;// 颜色
	private String text = null;// 要显示的内容
	private int textSizePx;
	private int maxLines=3;//最大显示行数

	public MyTextView(Context context) {
		this(context, 18, "#FFFFFF");
	}
	public MyTextView(Context context, int textSize,String textColor) {
		super(context);
		this.textSize = textSize;
		// Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
		this.textColor = Color.parseColor(textColor);
		textSizePx = dipToPx(context, textSize);
		paint = new Paint();
		paint.setColor(this.textColor);
		paint.setTextSize(textSizePx);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setAntiAlias(true);
		paint.setShadowLayer(3f, 1f, 1f, Color.parseColor("#000000"));
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both attributes are read as plain ints, with defaults of 18 dp and white.
		textSize = attrs.getAttributeIntValue(namespaceUri, "textSize", 18);
		textColor = attrs.getAttributeIntValue(namespaceUri, "textColor",
				Color.WHITE);

		// 将textSize属性值从dp转换为像素单位
		textSizePx = dipToPx(context, textSize);

		// 初始化画笔
		paint = new Paint();
		paint.setColor(textColor);
		paint.setTextSize(textSizePx);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setAntiAlias(true);

		// 阴影
		paint.clearShadowLayer();
		paint.setShadowLayer(3f, 1f, 1f, Color.parseColor("#000000"));
	}


	/**
	 * dp转px
	 */
	public static int dipToPx(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel; for example, 13 dp at density 1.5 gives 19.5 + 0.5 = 20 px.
		return (int) (dipValue * scale + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (text != null && !text.equals("")) {
			drawWrappedText(canvas,text);
		}
	}
	private void drawWrappedText(Canvas canvas,String text) {
		float x = startX;
		float y = offsetY;
		float marginLeft = x;
		int Count=1;//总共有多少行
		int n = text.length();
		char one;
		String onechar;
		int onecharwidth = 0;
		Rect rect = new Rect();
		paint.getTextBounds("j", 0, 1, rect);
		int oncecharheight = rect.height();
		// Moves the first baseline down by one glyph height, because drawText places text on its
		// baseline.
		y += oncecharheight;
		for (int i = 0; i < n; i++) {
			one = text.charAt(i);
			onechar = String.valueOf(one);
			paint.getTextBounds(onechar, 0, 1, rect);
			onecharwidth = rect.width();
			// Wraps once the cursor reaches 15 px before the right edge, moving down a glyph
			// height plus 5 px and back to x 0.
			if (marginLeft >=  width-15) {// 一行处理完成
				y += oncecharheight+5;
				marginLeft = 0;
				Count++;
			}
			// From the third line on, a character that would cross the margin is replaced by "..."
			// and drawing stops.
			if(Count>=3){//用...代替
				if(onecharwidth+marginLeft+5>=width-15){//当前字符显示不下时显示省略号
					canvas.drawText("...", marginLeft, y, paint);	
					break;
				}
			}
			canvas.drawText(onechar, marginLeft, y, paint);
			marginLeft += onecharwidth + 5;
		}
	}

	public void setText(String title) {
		this.text = title;
		invalidate();
		// Null or empty text leaves the previous sizing totals in place and only triggers a
		// redraw.
		if(title !=null && !title.equals("")){
			lineHeight=0;
			this.width=0;
			totalTextWidth=0;
			setWidth(title);
			requestLayout();
		}
		invalidate();
	}

	public String getText() {
		return this.text;
	}
	int totalTextWidth=0;
	private void setWidth(String text){
		char one;
		String onechar;
		int onecharwidth = 0;
		Rect rect = new Rect();
		for (int i = 0; i < text.length(); i++) {
			one = text.charAt(i);
			onechar = String.valueOf(one);
			paint.getTextBounds(onechar, 0, 1, rect);
			onecharwidth = rect.width();
			totalTextWidth+=onecharwidth+5;
		}
		paint.getTextBounds("j", 0, 1, rect);
		// Adds 7 px to the glyph height as line spacing; onMeasure multiplies this value.
		lineHeight = rect.height()+7;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the spec size whatever its mode, and drawWrappedText relies on this width for
		// wrapping.
		width=MeasureSpec.getSize(widthMeasureSpec);
		int lines=5;
		if(width>0){
			// Integer division. For a 500 px total on a 200 px width, lines = 2, so the height
			// becomes 3 × lineHeight. For 150 px, lines = 0, so the height stays at one line.
			lines=totalTextWidth/width;
		}
		int hh=lineHeight;
		// A width of 0 keeps lines at 5, which also gives the three-line height.
		if(lines>=3){
			hh=lineHeight*maxLines;
		}else{
			if((lineHeight*lines)>0){
				hh=(lineHeight*lines)+lineHeight;
			}
		}
		this.setMeasuredDimension(width, hh);
	}
}
