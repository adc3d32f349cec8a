/*
 * Shows a vertical stack of card views inside a scroll view and lets one card at a time be
 * expanded. A card's view id is used as its index into cards and is compared with selectedIndex. A
 * first click on a card slides it to the top while the cards after it move below its old bottom. A
 * second click on that card, or any click on the last card, reports the selection to the listener.
 * Scrolling, a drag of more than 10 pixels, or a touch whose view id differs from the selection
 * collapses the stack back to slots spaced cardSpacing apart, with the expanded card returned to
 * savedTop.
 */
package com.ralrolio.lcgj.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class CardView extends ObservableScrollView implements View.OnLongClickListener,View.OnTouchListener{
	private OnCardSelectListener onSelectListener;
	private OnCardLongClickListener onLongClickListener;
	private List<View> cards=new ArrayList<View>();
	private boolean animating=false;
	private boolean isExpanded=false;
	private boolean isCardShowing=false;
	private float cardSpacing=200;
	private int animDuration=300;
	private int savedTop=0;
	private int selectedIndex=-1;
	private int selectedCardHeight=400;
	private RelativeLayout container;
	
	/**
	 * While a card is expanded, clicks on any other card are ignored; the clicked view's height is
	 * kept for the scroll check below.
	 */
	ClickThrottleListener clickListener=new ClickThrottleListener(){
		@Override
		public void onClick(final View v) {
			if(isExpanded && v.getId()!=selectedIndex){
				return;
			}
			selectedIndex=v.getId();
			selectedCardHeight=v.getHeight();
			// The last card never expands; it reports its selection on the first click.
			if(cards.size()-1==selectedIndex){
				if(onSelectListener!=null){
					onSelectListener.onCardSelected(selectedIndex);
				}
			}else{
				if(!isExpanded){
					expandCard(v.getId());
				}else{
					if(onSelectListener!=null){
						onSelectListener.onCardSelected(selectedIndex);
					}
				}
				// Scroll down just enough to reveal the whole card: with a 1000 px tall view,
				// scrollY 800 and the card's top at 1500, the card starts 700 px into the visible
				// area, leaving 300 px; a 400 px card then has 100 px hidden, so the view scrolls
				// towards 900.
				int mScrollY=getScrollY();
				int viewTop = v.getTop();
				int cardTopLocation = getHeight()-(viewTop-mScrollY);
				if(cardTopLocation<selectedCardHeight){
					int mCardNotShowHeight = selectedCardHeight - cardTopLocation;
					scrollStepwise(mScrollY,mCardNotShowHeight);
				}
			}
		}
	};
	
	public CardView(Context context,AttributeSet attr){
		super(context,attr);
		initView(context);
	}
	
	public CardView(Context context,AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		initView(context);
	}
	
	public void setOnSelectListener(OnCardSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public void setOnLongClick(OnCardLongClickListener onLongClick){
		this.onLongClickListener=onLongClick;
	}
	
	private void initView(Context context){
		// cardSpacing becomes 100 dp in pixels, replacing its field default; all cards live in one
		// RelativeLayout that fills the scroll view.
		cardSpacing=DensityUtils.dp2px(context, 100);
		this.setOnTouchListener(this);
		container=new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		this.addView(container, params);
		
		// Any scroll while a card is expanded collapses it.
		this.setScrollViewListener(new ObservableScrollView.ScrollViewListener(){
			@Override
			public void onScrollChanged(final ObservableScrollView scrollView,int x, int y, int oldx, int oldy) {
				/*滚动时候收回下面卡片*/
				if(isExpanded){
					collapseCard(selectedIndex);
				}
			}
		});
	}

	/**
	 * Only the expanded card or the last card reports a long click; returning false leaves the
	 * long press unconsumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		if(onLongClickListener!=null){
			if(v.getId()==selectedIndex || cards.size()-1==v.getId()){
				onLongClickListener.onCardLongClick(v.getId());
			}
		}
		return false;
	}
	int touchDownY=0;
	int touchDeltaY=0;
	
	/**
	 * Returns false so the scroll view still handles the event; touchDeltaY is the distance from
	 * the down point, positive when the finger moves up.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			touchDownY=(int)ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int yy=(int)ev.getY();
			touchDeltaY=touchDownY-yy;
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		// When the touched view's id is not the selected index, an expanded card collapses on any
		// event; otherwise only a drag longer than 10 pixels collapses it.
		if(v.getId()!=selectedIndex && isExpanded){
			collapseCard(selectedIndex);
		}else{
			if(isExpanded && Math.abs(touchDeltaY)>10){
				collapseCard(selectedIndex);
			}
		}
		return false;
	}
	/**
	 * Issues one smoothScrollTo per hidden pixel, each aiming one pixel further, so the last
	 * request targets mScrollY plus mCardNotShowHeight; a height of zero or less issues none.
	 */
	private void scrollStepwise(int mScrollY,int mCardNotShowHeight){
		for(int i=0;i<mCardNotShowHeight;i++){
			mScrollY=mScrollY+1;
			smoothScrollTo(0, mScrollY);
		}
	}
	
	/**
	 * Moves the chosen card from its top to y 0 while the scroll view follows it each frame, and
	 * lays out the cards after it from the chosen card's old bottom, cardSpacing apart; cards
	 * before it keep their place.
	 */
	private void expandCard(int which){
		int m=selectedCardHeight;/*卡片view的高度*/
		List<Animator> animators=new ArrayList<Animator>(cards.size());
		final View displayingView=cards.get(which);
		int cardheight=displayingView.getBottom();
		ObjectAnimator oa=ObjectAnimator.ofFloat(displayingView, "y", displayingView.getTop(),0f)
				.setDuration(animDuration);
		oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator valueAnimator) {
				final float value = (Float)valueAnimator.getAnimatedValue();
				/*ScrollView滚动*/
				smoothScrollTo(0, (int)value);
	            ViewHelper.setY(displayingView, value);
	        }
	    });
		animators.add(oa);
		// savedTop is where collapseCard returns this card.
		savedTop=displayingView.getTop();
		// Example: with the card's bottom at 600 and cardSpacing 200, cards which+1, which+2 and
		// which+3 go to 600, 800 and 1000.
		for(int i=which;i<cards.size();i++){
			if(i!=which){
				ObjectAnimator ob=ObjectAnimator.ofFloat(cards.get(i), "y", ViewHelper.getY(cards.get(i)),cardheight)
						.setDuration(animDuration);
				ob.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(final ValueAnimator valueAnimator) {
						final float value = (Float)valueAnimator.getAnimatedValue();
					}
				});
				animators.add(ob);
				cardheight=(int)(cardheight+cardSpacing);
			}
		}
		AnimatorSet set=new AnimatorSet();
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				animating=true;
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				animating=false;
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				animating=false;
			}
		});
		set.playTogether(animators);
		set.start();
		// isExpanded is set as soon as the animations start, not at their end, so clicks on other
		// cards are ignored from here on.
		isExpanded=true;
		isCardShowing=true;
	}
	
	private void collapseCard(int which){
		// Does nothing while an animation runs, so a collapse requested during expansion is
		// dropped.
		if( !animating){
			int mAnimatingTopLocation=0;
			// selectedIndex is cleared at once, while isExpanded stays true until the set ends or
			// is cancelled.
			selectedIndex=-1;
			List<Animator> animators=new ArrayList<Animator>(cards.size());
			final View displayingCard=cards.get(which);
			
			ValueAnimator displayAnimator = ValueAnimator.ofFloat(ViewHelper.getY(displayingCard), savedTop)
	    			.setDuration(animDuration);
	    	displayAnimator.setTarget(displayingCard);
	    	displayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(final ValueAnimator valueAnimator) {
					final float value = (Float)valueAnimator.getAnimatedValue();
					ViewHelper.setY(displayingCard, value);
				}
			});
			animators.add(displayAnimator);
			// Every other card returns to its index times cardSpacing, so card 3 with spacing 200
			// goes to 600.
			for(int i=0;i<cards.size();i++){
				if(i!=which){
		    		ObjectAnimator ob=ObjectAnimator.ofFloat(cards.get(i), "y", ViewHelper.getY(cards.get(i)),mAnimatingTopLocation)
		    				.setDuration(animDuration);
		    		animators.add(ob);
	    		}
				// The slot advances for every index, including the expanded card, so each slot
				// depends only on the index.
				mAnimatingTopLocation=(int)(mAnimatingTopLocation+cardSpacing);
	    	}
	    	AnimatorSet set=new AnimatorSet();
	    	/*Animator添加给监听者*/
			set.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					animating=true;
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					animating=false;
					isExpanded=false;
				}
				@Override
				public void onAnimationCancel(Animator animation) {
					animating=false;
					isExpanded=false;
				}
			});
			/*动画并行处理*/
			set.playTogether(animators);
			set.start();
			isCardShowing=false;
		}
	}
	/**
	 * Receives the index of the expanded card or of the last card when it is long-pressed.
	 */
	public interface OnCardLongClickListener{
		/**
		 * 卡片长按
		 * @param which
		 */
		void onCardLongClick(int which);
	}
	/**
	 * Receives the index of a card clicked while expanded, or of the last card.
	 */
	public interface OnCardSelectListener{
		void onCardSelected(int which);
	}
}
