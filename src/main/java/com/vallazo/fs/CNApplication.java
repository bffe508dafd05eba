/*
 * Application startup that runs the parent chat setup, logs, then passes this application to
 * F.INSTANCE.init.
 */
package com.vallazo.fs;

import com.vallazo.fs.easemob.chat.ChatApplication;
import com.vallazo.fs.util.L;

public class CNApplication extends ChatApplication {
	
	@Override
	public void onCreate() {
		super.onCreate();
		L.d("pushtag", "CNApplication.init");
		
		F.INSTANCE.init(this);
	}
}
