package com.lorredor.ui;

import java.util.ArrayList;

/**
 * A picture file or a folder of pictures; a node with no children counts as a file.
 */
public class PictureDescriptor {

	private ArrayList<PictureDescriptor> childPaths;
	private String filePath;
	public PictureDescriptor(String path){
		this.filePath = path;
		childPaths = new ArrayList<PictureDescriptor>();
	}
	public PictureDescriptor(){
		childPaths = new ArrayList<PictureDescriptor>();
	}

	public void setFilePath(String path){
		this.filePath = path;
	}

	public String getFilePath(){
		return this.filePath;
	}

	/**
	 * Only file nodes are deduplicated, by path; a folder node is always appended.
	 */
	public void addChild(PictureDescriptor img){
		if(!this.contains(img)){
			childPaths.add(img);
		}
	}

	public ArrayList<PictureDescriptor> getChilds(){
		return this.childPaths;
	}

	public boolean isFile(){
		return childPaths.isEmpty();
	}

	public int getChildCount(){
		return childPaths.size();
	}

	/**
	 * Compares against each child's path, so a child with a null path throws here.
	 */
	private boolean contains(PictureDescriptor img){
		if(img.isFile()){
			String filePath = img.filePath;
			int count = childPaths.size();
			for(int i = 0; i < count; i++){
				PictureDescriptor child = childPaths.get(i);
				if(child.getFilePath().equals(filePath)){
					return true;
				}
			}
		}
		return false;
	}

}
