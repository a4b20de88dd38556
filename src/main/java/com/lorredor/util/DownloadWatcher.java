/*
 * Callbacks a downloader uses to report total length, received chunk sizes, failure and
 * completion.
 */
package com.lorredor.util;

public interface DownloadWatcher {

	void onGetLength(int length);

	void onGetBytes(int bytesLength);

	void onFailed();

	void onCompleted();
	
}
