// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves: the base of every
// request the app hands to WeChat. A request writes itself into a Bundle: its class name and each of
// its public String fields; a request with more to send adds it in toBundle.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

import java.lang.reflect.Field;

public abstract class BaseReq {
	public String transaction;

	public void toBundle(Bundle bundle) {
		bundle.putString("req_type", getClass().getName());
		for (Field field : getClass().getFields()) {
			try {
				Object value = field.get(this);
				if (value instanceof String) {
					bundle.putString(field.getName(), (String) value);
				}
			} catch (IllegalAccessException e) {
				// a public field is always readable
			}
		}
	}
}
