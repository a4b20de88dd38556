/*
 * Tree node for a picture: a node with no children counts as a file, and a node with children
 * counts as a group of them. addChild skips a file child whose path equals an existing child's
 * path.
 */
package com.lorredor.ui;

import java.util.ArrayList;

public class PictureDescriptor {

	private ArrayList<PictureDescriptor> children;
	private String filePath;
	public PictureDescriptor(String path){
		this.filePath = path;
		children = new ArrayList<PictureDescriptor>();
	}
	public PictureDescriptor(){
		children = new ArrayList<PictureDescriptor>();
	}

	public void setFilePath(String path){
		this.filePath = path;
	}

	public String getFilePath(){
		return this.filePath;
	}

	public void addChild(PictureDescriptor img){
		if(!this.contains(img)){
			children.add(img);
		}
	}

	/**
	 * Returns the live list, so anything a caller adds or removes changes this node.
	 */
	public ArrayList<PictureDescriptor> getChilds(){
		return this.children;
	}

	public boolean isFile(){
		return children.isEmpty();
	}

	public int getChildCount(){
		return children.size();
	}

	/**
	 * Only file nodes are checked for duplicates, by linear scan and string equality, so a node
	 * with children is always added.
	 */
	private boolean contains(PictureDescriptor img){
		if(img.isFile()){
			String filePath = img.filePath;
			int count = children.size();
			for(int i = 0; i < count; i++){
				PictureDescriptor child = children.get(i);
				if(child.getFilePath().equals(filePath)){
					return true;
				}
			}
		}
		return false;
	}

}
