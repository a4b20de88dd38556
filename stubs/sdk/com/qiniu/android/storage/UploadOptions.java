// Stand-in for the storage client's upload options (outside SDK, not shipped here); the app passes null.
package com.qiniu.android.storage;

public class UploadOptions {
}
