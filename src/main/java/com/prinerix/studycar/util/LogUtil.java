/*
 * Sends messages to android.util.Log with a fixed prefix and a level filter. The prefix is
 * computed once, when the class is first initialized, from the stack at that moment. Every later
 * message therefore carries the class and method of whichever code first used LogUtil, not of the
 * current caller. Overloads without a tag use defaultTag, and the int overloads log the number's
 * text.
 */
package com.prinerix.studycar.util;

import android.util.Log;

public class LogUtil {

	public final static String defaultTag = "haoroid";
	private static String pre = "";
	static {
		// The first LogUtil frame is this static initializer, so the loop stops there and i++
		// picks the frame that triggered class loading. A caller com.example.Foo.bar gives
		// "Foo-bar-->". If no frame follows, pre stays "".
		StackTraceElement[] stack = new Throwable().getStackTrace();
		int i;
		for (i = 0; i < stack.length; i++) {
			StackTraceElement frame = stack[i];
			if (frame.getClassName().equals(LogUtil.class.getName()))
				break;
		}
		i++;
		if (i < stack.length) {
			StackTraceElement frame = stack[i];
			String cname = frame.getClassName();
			String cmethodname = frame.getMethodName();
			pre = cname.substring(cname.lastIndexOf('.') + 1) + "-" + cmethodname + "-->";
		}
	}

	public static final int VERBOSE = 1;
	public static final int DEBUG =  2;
	public static final int INFO =  3;
	public static final int WARN =  4;
	public static final int ERROR =  5;
	public static final int NOTHING =  6;
	/**
	 * Each method prints when its own level is at least LEVEL; NOTHING silences them all.
	 */
	public static final int LEVEL =  VERBOSE;	//当前等级

	public static void v(String tag,String msg){
		if(VERBOSE>=LEVEL) Log.v(tag,pre+msg);

	}
	public static void d(String tag,String msg){
		if(DEBUG>=LEVEL) Log.d(tag,pre+msg);
	}
	public static void i(String tag,String msg){
		if(INFO>=LEVEL) Log.i(tag,pre+msg);
	}
	public static void w(String tag,String msg){
		if(WARN>=LEVEL) Log.w(tag,pre+msg);
	}
	public static void e(String tag,String msg){
		if(ERROR>=LEVEL) Log.e(tag,pre+msg);
	}

	public static void v( String msg){
		if(VERBOSE>=LEVEL) Log.v(defaultTag,pre+msg);
	}
	public static void d( String msg){
		if(DEBUG>=LEVEL) Log.d(defaultTag,pre+msg);
	}
	public static void i( String msg){
		if(INFO>=LEVEL) Log.i(defaultTag,pre+msg);
	}
	public static void w(String msg){
		if(WARN>=LEVEL) Log.w(defaultTag,pre+msg);
	}
	public static void e(String  msg){
		if(ERROR>=LEVEL) Log.e(defaultTag,pre+msg);
	}

	public static void v(int msg){
		v(msg+"");
	}
	public static void d(int msg){
		d(msg+"");
	}
	public static void i(int msg){
		i(msg+"");
	}
	public static void w(int msg){
		w(msg+"");
	}
	public static void e(int msg){
		e(msg+"");
	}

}
