package com.lorredor.view;

// 刷新需要实现的接口
public interface OnRefreshListener
{

	// 刷新，外界需要实现的操作
	public void onRefresh();

	// 加载更多，外界需要实现的操作
	public void onLoadMore();

}
