package com.lorredor.ui;

/**
 * Item
 * */
public class Item {

	/** 项目目录 **/
	public String name="";
	/** 类别标签 **/
	public String tag="";
	/** 项目目录id **/
	public int id=-1;
	/** 是否选中 **/
	public boolean isSelected=false;

}
