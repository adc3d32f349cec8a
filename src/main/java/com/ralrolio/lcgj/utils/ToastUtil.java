/*
 * Shows short toasts through one shared Toast built on the application context. Later messages
 * replace its text, so a new message overrides the visible one instead of queuing behind it.
 */
package com.ralrolio.lcgj.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	
	private static Toast toast = null;
	
	private static Toast getToast(Context context,String stringHint){
		try{
			if(toast == null){
				toast = Toast.makeText(context.getApplicationContext(), stringHint, Toast.LENGTH_SHORT);			
			}else{
				toast.setText(stringHint);
			}
			return toast;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	
	
	public static void showToast(Context context,String s){
		// Empty messages are ignored.
		if(!StringUtils.isEmpty(s)){
			getToast(context,s).show();
		}
	}
	
	/**
	 * Resolves the string resource id first; any failure is printed and nothing is shown.
	 */
	public static void showToast(Context context,int name){
		String str;
		try{
			str = context.getResources().getString(name) ;
			showToast(context,str); 
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
}
