// Stand-in for the IM service SDK's notification click listener (com.easemob.chat.OnNotificationClickListener).
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {

	public Intent onNotificationClick(EMMessage message);
}
