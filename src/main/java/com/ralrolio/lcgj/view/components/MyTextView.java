/*
 * Draws its own string character by character with a Paint set up from the MyTextView styled
 * attributes. It wraps to a new row whenever the next character would not fit in the width left
 * after the left margin. onMeasure walks the text with the same rule to size the view and stores
 * lineWidth, which onDraw relies on; rows are 1.2 times textSize apart. When maxLines is positive,
 * drawing stops on that row with "..." and the listener gets the row count, and measuring stops
 * counting rows there.
 */
package com.ralrolio.lcgj.view.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.StringUtils;

public class MyTextView extends TextView{
	private final String siteUrl="http://www.sample.example/";
	/**
	 * 保存传递过来的字符串
	 */
	private String text;
	
	/**
	 * 文字大小
	 */
	private float textSize;
	
	/**
	 * 文字画笔
	 */
	private Paint paint;
	/**
	 * 文字阴影颜色
	 */
	private int shadowColor;
	/**
	 * 阴影水平偏移
	 */
	private int shadowDx;

	/**
	 * 阴影垂直偏移
	 */
	private int shadowDy;

	/**
	 * 阴影半径
	 *
	 */
	private int shadowRadius;
	/**
	 * 文字颜色
	 */
	private int textColor;
	/**
	 * 左、右及上边距
	 */
	private float leftMargin;
	private float rightMargin;
	private float topMargin;
	/**
	 * Positive values cap the rows drawn and measured; 0 means no cap.
	 */
	public int maxLines=0;
	/**
	 * 左边内部距离
	 */
	private float leftPadding;
	
	/**
	 * 右边内部距离
	 */
	private float rightPadding;
	
	/**
	 * 屏幕宽度减去边距和内部距离后的宽度
	 */
	private float availableWidth;
	
	/**
	 * 文字风格
	 */
	private String fontStyle;
	
	/**
	 * 用于显示的宽度
	 */
	private int lineWidth;
	
	private Context context;
	
	/**
	 * Called from onDraw only when the text is cut short with "...".
	 */
	private LineChangeListener lineChangeListener=null;
	
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint=new Paint();
		this.context=context;
		try{
			// 取得自定义控件属性
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyTextView, 0, 0);
			shadowColor = a.getColor(R.styleable.MyTextView_shadowColor, 0xFFFFFFFF);
			textColor = a.getColor(R.styleable.MyTextView_textColor, 0xFFFFFFFF);
			textSize = a.getDimension(R.styleable.MyTextView_textSize, 16f);
			shadowDx = a.getInteger(R.styleable.MyTextView_shadowDx, 0);
			shadowDy = a.getInteger(R.styleable.MyTextView_shadowDy, 1);
			shadowRadius = a.getInteger(R.styleable.MyTextView_shadowRadius, 1);
			fontStyle = a.getString(R.styleable.MyTextView_fontStyle);
			// Margins and paddings are read as plain integers, so they are raw pixel values rather
			// than dimensions.
			leftMargin = a.getInteger(R.styleable.MyTextView_leftMargin, 0);
			rightMargin = a.getInteger(R.styleable.MyTextView_rightMargin, 0);
			topMargin = a.getInteger(R.styleable.MyTextView_topMargin, 0);
			leftPadding = a.getInteger(R.styleable.MyTextView_leftPadding, 0);
			rightPadding = a.getInteger(R.styleable.MyTextView_rightPadding, 0);

			a.recycle();
			
			//paint设置阴影
			paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
			//paint设置字体的大小，这个大小的单位是px
			paint.setTextSize(textSize);
			//设置字体
			Typeface tf;
			// Only "bold" selects a bold sans-serif face; any other or empty style gives the
			// normal one.
			if(!StringUtils.isEmpty(fontStyle)){
				if(fontStyle.equals("bold")){
					tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
				}else{
					tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
				}
			}else{
				tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
			}
			paint.setTypeface(tf);
			//设置文字颜色
			paint.setColor(textColor);
			//设置抗锯齿
			paint.setAntiAlias(true);
			// The context must be an Activity; otherwise the cast throws, the exception is printed
			// and availableWidth stays 0, while the paint setup above is already done.
			availableWidth=(((Activity)context).getWindowManager().getDefaultDisplay().getWidth())-leftMargin-rightMargin-leftPadding-rightPadding;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	

	/**
	 * An overload taking String, so only calls with a String argument reach it; setHeight asks for
	 * a new layout pass, in which onMeasure computes the real height from the text.
	 */
	public void setText(String text) {
		this.text = text;
		this.setHeight(0);
	}

	
	/**
	 * Returns the string kept by setText, not TextView's own text.
	 */
	@Override
	public String getText() {
		return text;
	}



	@Override
	protected void onDraw(Canvas canvas) {
		if(text != null){
    		//字符的x坐标
    		float xPosition = 0;
    		//行数
    		int rowNum = 0;
    		//把字符串变成字符数组
    		char[] tempChars = text.toCharArray();
    		for(int i = 0;i < tempChars.length;i++){
    			//计算出每个字符需要占用的空间
    			float tempWidth = paint.measureText(tempChars, i,1);
    			// On the last allowed row, "..." replaces the rest when this character plus one
    			// more of the same width would pass lineWidth: with lineWidth 300, x 270 and a 16
    			// px character, 302 > 300.
    			if(maxLines>0 && maxLines==(rowNum+1) && xPosition+tempWidth+tempWidth>lineWidth){
    				//控制行数，以及缩略号显示
    				canvas.drawText("...", leftMargin+xPosition, (rowNum+1) * textSize*1.2f, this.paint);
    				if(lineChangeListener!=null){
    					lineChangeListener.onLineChanged(rowNum+1);
        			}
    				return;
    			}
    			// Example: with lineWidth 300, leftMargin 10 and x 280, only 10 px remain, so a 16
    			// px character starts a new row at x 0.
    			if((lineWidth - leftMargin - xPosition) < tempWidth){
    				rowNum++;
    				xPosition = 0;
    			}
				//绘制文字
				canvas.drawText(tempChars, i, 1, xPosition+leftMargin, (rowNum+1) * textSize*1.2f, this.paint);
    			xPosition += tempWidth;
    		}
		}
	}



	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try{
			if(text != null){
	    		/**
	    		 * 字符的x坐标
	    		 * 行数
	    		 */
	    		float xPosition = 0;
	    		int rowNum = 0;
	    		//获取View的宽度
	    		lineWidth = MeasureSpec.getSize(widthMeasureSpec);
	    		char[] tempChars = text.toCharArray();
	    		// One row's height with the product truncated: textSize 20 gives 24, textSize 15
	    		// gives 18.
	    		float hh= (int)(textSize*1.2) *1;
	    		for(int i = 0;i < tempChars.length;i++){
	    			//计算出每个字符需要占用的空间
	    			float tempWidth = paint.measureText(tempChars, i,1);
	    			// The cap is checked before the wrap test, so with maxLines 2 the walk stops
	    			// at the first character after the first wrap and the height covers two rows.
	    			if(maxLines>0 && maxLines==rowNum+1){
	    				break;
	    			}
	    			//如果空间不够了，就换行，1.2算是个系数
	    			if((lineWidth - leftMargin - xPosition) < tempWidth){
	    				rowNum++;
	    				xPosition = 0;
	    				// The height follows the row count; text that never wraps keeps one row.
	    				hh=(rowNum+1)*(int)(textSize*1.2);
	    			}
	    				
	    			//无论是否换行都要计算已经绘制的水平间距
	    			xPosition += tempWidth;
	    		}
	    		//高应该是完全显示的高。
	    		int height=(int)hh;
	    		// The width is the spec size whatever the mode; 10 extra pixels are added below
	    		// the rows.
	    		setMeasuredDimension(lineWidth, height+10);
        	}else{
	    		// With no text the view takes the available width and no height.
	    		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
        	}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setOnLineChangeListener(LineChangeListener lineChangeListener){
		this.lineChangeListener=lineChangeListener;
	}
	public interface LineChangeListener{
		void onLineChanged(int line);
	}
}
