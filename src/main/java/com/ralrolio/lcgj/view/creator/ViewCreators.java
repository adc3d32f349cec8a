/*
 * Static factories that each return a new ViewCreator of a different concrete class on every call;
 * nothing is cached, so each caller gets its own instance.
 */
package com.ralrolio.lcgj.view.creator;

public class ViewCreators {
	
	public static ViewCreator createDefaultView(){
		return new DefaultViewCreator();
	}
	
	public static ViewCreator createCardView(){
		return new CardViewCreator();
	}
	
	public static ViewCreator createListView(){
		return new ListViewCreator();
	}
	
	public static ViewCreator createGridView(){
		return new GridViewCreator();
	}

	public static ViewCreator createBillView(){
		return new BillViewCreator();
	}
}
