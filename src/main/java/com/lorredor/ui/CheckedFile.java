/*
 * Carries one picked file path between screens as a Parcelable; writeToParcel writes only the path
 * and CREATOR rebuilds the object from that single string, so the two must keep the same fields in
 * the same order.
 */
package com.lorredor.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片选择页选中的一个文件，放在 Intent 中返回
 */
public class CheckedFile implements Parcelable {
	private String filePath;

	public CheckedFile(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filePath);
	}

	public static final Parcelable.Creator<CheckedFile> CREATOR = new Parcelable.Creator<CheckedFile>() {

		@Override
		public CheckedFile createFromParcel(Parcel source) {
			return new CheckedFile(source.readString());
		}

		@Override
		public CheckedFile[] newArray(int size) {
			return new CheckedFile[size];
		}
	};
}
