/*
 * Creates BaseView instances from templates. Three overloads resolve a TmplDefine from a data
 * object, a resource id string or a local item type, and each hands it to the TmplDefine overload.
 * That overload reflectively calls the template class's one-argument Context constructor. Every
 * failure is logged, and the method then returns null instead of throwing.
 */
package com.youku.pgc.qssk.view;

import android.content.Context;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.Log;
import com.youku.pgc.base.TmplDefine;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class JsonInflater {

	public static BaseView inflater(Object data, Context context) {
		TmplDefine templet = TmplDefine.getTempletByData(data);
		return inflater(templet, context);
	}

	public static BaseView inflater(String resId, Context context) {
		TmplDefine templet = TmplDefine.getByResId(resId);
		return inflater(templet, context);
	}
	
	public static BaseView inflater(int itemType, Context context) {
		TmplDefine templet = TmplDefine.getByLocId(itemType);
		return inflater(templet, context);
	}

	/**
	 * 把json对象反射成JAVA组件
	 */
	public static BaseView inflater(TmplDefine templet, Context context) {
		BaseView view = null;
		// A lookup that found no template arrives here as null, so the log shows "null" and the
		// method returns null.
		if (templet == null) {
			Log.e(JsonInflater.class.getSimpleName(), "no match templete of resid:" + templet);
		} else {
			try {
				Constructor<?> cons;
				// getConstructor finds only public constructors, so each template class needs a
				// public constructor taking just a Context.
				cons = templet.classNm.getConstructor(Context.class);
				Object obj;
				obj = cons.newInstance(context);
				if (obj instanceof BaseView) {
					view = (BaseView) obj;
				} else {
					Log.e(JsonInflater.class.getSimpleName(), templet.classNm.getName() + "is not extents BaseView");
				}
			} catch (NoSuchMethodException e) {
				Log.e(JsonInflater.class.getSimpleName(), "NoSuchMethodException");
			} catch (InvocationTargetException e) {
				Log.e(JsonInflater.class.getSimpleName(), "InvocationTargetException");
			} catch (InstantiationException e) {
				Log.e(JsonInflater.class.getSimpleName(), "InstantiationException");
			} catch (IllegalAccessException e) {
				Log.e(JsonInflater.class.getSimpleName(), "IllegalAccessException");
			}
		}
		return view;
	}

}
