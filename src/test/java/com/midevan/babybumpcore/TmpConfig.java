package com.midevan.babybumpcore;

import android.content.Context;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.SlipConfigInterface;
import java.lang.reflect.Proxy;

/** TEMPORARY until BabyBumpSlipConfig lands. */
class TmpConfig {
	static void set(Context app) {
		set(app, null);
	}

	static void set(Context app, final String url) {
		SlipConfig.setSlipConfig((SlipConfigInterface) Proxy.newProxyInstance(TmpConfig.class.getClassLoader(),
				new Class<?>[] { SlipConfigInterface.class }, (p, m, a) -> m.getName().equals("getThemeResId") ? Integer.valueOf(R.style.BabyBumpThemePink)
						: m.getName().equals("hasActionBar") ? Boolean.TRUE : m.getName().equals("getFacebookApiKey") ? "1234"
						: m.getName().matches("get(Secure)?BaseServerURL") ? url
						: m.getName().equals("getApplicationName") ? "BabyBump" : m.getName().equals("getDefaultThemeName") ? "Pink"
						: m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? Integer.valueOf(0) : null), app);
	}
}
