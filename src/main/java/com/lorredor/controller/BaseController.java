/*
 * Defines the shape shared by the data controllers: each holds an endpoint url and the owning
 * activity, and reports results asynchronously through Callback.
 */
package com.lorredor.controller;

import com.velterex.xzt.BaseActivity;

import java.util.List;
import java.util.Map;

/**
 * 所有controller请求父类
 * @param <T>
 */
public abstract class BaseController<T> {

	/**
	 * Overwritten by the constructor; the Map-based getAsynData in subclasses sends its request
	 * here.
	 */
	protected String url = "";
	protected BaseActivity mActivity;

	public BaseController(String dataUrl, BaseActivity activity) {
		url = dataUrl;
		mActivity = activity;
	}

	public abstract List<T> test(Callback<T> callback);

	public abstract void getAsynData(Callback<T> callback);

	public abstract void postData(T param, Callback<T> callback);

	public abstract void postData(T param, Callback<T> callback, String url);

	public abstract void getAsynData(String url, Callback<T> callback);

	public abstract void getAsynData(Map<String, String> params, Callback<T> callback);

	public static interface Callback<T> {
		public void onSuccess(T data);

		/**
		 * The shown subclasses report their lists through this overload.
		 */
		public void onSuccess(List<T> data);

		public void onFailed(String message);
	}
}
