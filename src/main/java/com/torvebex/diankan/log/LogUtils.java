/*
 * Wraps android.util.Log so that a message is written only when the static forbitDebug switch is
 * off and the call's requestDebug flag is on. The shorter overloads fill in PROJECT_TAG and/or
 * minorDebug and delegate to the three-argument form of their level (i, e, d, w). All settings are
 * static and shared by every caller.
 */
package com.torvebex.diankan.log;

import android.util.Log;

/**
 * 日志输出的封装类,可用于关闭调试信息
 * */
public class LogUtils {
	
	/**
	 * Default for requestDebug in the overloads that take no flag; setting it false silences those
	 * calls, while calls that pass true still log.
	 */
	private static boolean minorDebug=true;
	
	/**
	 * Master switch: when true, it suppresses output at every level regardless of requestDebug.
	 */
	private static boolean forbitDebug=false;
	
	/**
	 * Tag used by the overloads without a TAG argument; it is read at each call, so setPROJECT_TAG
	 * affects later calls.
	 */
	private static String PROJECT_TAG="";
	
	public static void setPROJECT_TAG(String TAG){
		PROJECT_TAG=TAG;
	}
	/**
	 * 禁用调试信息
	 * */
	public static void setForbitDebug(boolean forbit){
		forbitDebug=forbit;
	}
	public static void setMinorDebug(boolean minor){
		minorDebug=minor;
	}

	/**
	 * 使用默认的Tag 输出
	 * */
	public static void i(String subTAG){
		i(minorDebug,PROJECT_TAG,subTAG);
	}
	/**
	 * 使用默认的Tag 输出
	 * */
	public static void i(boolean requestDebug,String subTAG){
		i(requestDebug,PROJECT_TAG,subTAG);
	}
	/**
	 * 使用自定义的Tag 输出
	 * */
	public static void i(String TAG,String subTAG){
		i(minorDebug,TAG,subTAG);
	}
	
	/**
	 * 使用自定义的Tag 输出
	 * */
	public static void i(boolean requestDebug,String TAG,String subTAG){
		// Example: with forbitDebug false and minorDebug true, i("m") logs. After
		// setMinorDebug(false), i("m") is silent but i(true,"m") logs. After setForbitDebug(true),
		// both are silent.
		if(!forbitDebug&&requestDebug){
			Log.i(TAG,subTAG);
		}
	}
	/**
	 * 使用默认的Tag 输出
	 * */
	public static void e(String subTAG){
		e(minorDebug,PROJECT_TAG,subTAG);
	}
	/**
	 * 使用默认的Tag 输出
	 * */
	public static void e(boolean requestDebug,String subTAG){
		e(requestDebug,PROJECT_TAG,subTAG);
	}
	/**
	 * 使用自定义的Tag 输出
	 * */
	public static void e(String TAG,String subTAG){
		e(minorDebug,TAG,subTAG);
	}
	
	/**
	 * 使用自定义的Tag 输出
	 * */
	public static void e(boolean requestDebug,String TAG,String subTAG){
		if(!forbitDebug&&requestDebug){
			Log.e(TAG,subTAG);
		}
	}
	/**
	 * 使用默认的Tag 输出
	 * */
	public static void d(String subTAG){
		d(minorDebug,PROJECT_TAG,subTAG);
	}
	/**
	 * 使用默认的Tag 输出
	 * */
	public static void d(boolean requestDebug,String subTAG){
		d(requestDebug,PROJECT_TAG,subTAG);
	}
	/**
	 * 使用自定义的Tag 输出
	 * */
	public static void d(String TAG,String subTAG){
		d(minorDebug,TAG,subTAG);
	}
	
	/**
	 * 使用自定义的Tag 输出
	 * */
	public static void d(boolean requestDebug,String TAG,String subTAG){
		if(!forbitDebug&&requestDebug){
			Log.d(TAG,subTAG);
		}
	}
	/**
	 * 使用默认的Tag 输出
	 * */
	public static void w(String subTAG){
		w(minorDebug,PROJECT_TAG,subTAG);
	}
	/**
	 * 使用默认的Tag 输出
	 * */
	public static void w(boolean requestDebug,String subTAG){
		w(requestDebug,PROJECT_TAG,subTAG);
	}
	/**
	 * 使用自定义的Tag 输出
	 * */
	public static void w(String TAG,String subTAG){
		w(minorDebug,TAG,subTAG);
	}
	
	/**
	 * 使用自定义的Tag 输出，这里有一个二级标签的概念，对于同模块的方法打印多条日志时更容易查看
	 * */
	public static void w(boolean requestDebug,String TAG,String subTAG){
		if(!forbitDebug&&requestDebug){
			Log.w(TAG,subTAG);
		}
	}
}
