/*
 * Stores and reads single values in the private SharedPreferences file "lcgj_data", picking the
 * typed accessor from the runtime class of the value or of the default. Writes go through
 * EditorCompat, which uses the asynchronous apply() when it can and falls back to the blocking
 * commit().
 */
package com.ralrolio.lcgj.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtil {

	/**
	 * 存入数据
	 */
	public static void put(Context context,String key,Object object){
		SharedPreferences sp=context.getSharedPreferences("lcgj_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		if(object instanceof String){
			editor.putString(key, (String) object);
		}else if(object instanceof Integer){
			editor.putInt(key, (Integer) object);
		}else if(object instanceof Boolean){
			editor.putBoolean(key, (Boolean) object);
		}else if(object instanceof Float){
			editor.putFloat(key, (Float) object);
		}else if(object instanceof Long){
			editor.putLong(key, (Long) object);
		}else{
			// Any other type is stored as its toString() text, so it can be read back only by
			// passing a String default.
			editor.putString(key, object.toString());
		}
		EditorCompat.applyEditor(editor);
	}
	
	/**
	 * 取出缓存数据
	 */
	public static Object get(Context context,String key,Object defaultObject){
		SharedPreferences sp=context.getSharedPreferences("lcgj_data", Context.MODE_PRIVATE);
		// The default's type decides which getter runs, so it must match the type that was stored;
		// a default of any other type, null included, returns null.
		if(defaultObject instanceof String){
			return sp.getString(key,(String) defaultObject);
		}else if(defaultObject instanceof Integer){
			return sp.getInt(key, (Integer)defaultObject);
		}else if(defaultObject instanceof Boolean){
			return sp.getBoolean(key, (Boolean)defaultObject);
		}else if(defaultObject instanceof Float){
			return sp.getFloat(key, (Float)defaultObject);
		}else if(defaultObject instanceof Long){
			return sp.getLong(key, (Long)defaultObject);
		}else{
			return null;
		}
	}
	
	/**
	 * 优先通过反射调用 apply()，不可用时退回 commit()
	 */
	private static class EditorCompat {
        /**
         * Looked up once, when EditorCompat is first used; null means apply() is not available.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }

        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException unused) {
            }
            // Reached when apply() is missing or the reflective call fails.
            editor.commit();
        }
    }
}
