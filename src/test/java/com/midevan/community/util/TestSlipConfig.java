package com.midevan.community.util;

import com.midevan.babybump.community.model.GlobalConfig;

import java.lang.reflect.Proxy;

/**
 * Test helper until the app's own configuration exists: a SlipConfigInterface whose server URLs are
 * the one setting, GlobalConfig.baseURL; every other answer is empty (null, false or 0).
 */
public class TestSlipConfig {

	public static void install() {
		SlipConfig.setSlipConfig((SlipConfigInterface) Proxy.newProxyInstance(SlipConfigInterface.class.getClassLoader(),
				new Class<?>[] { SlipConfigInterface.class }, (proxy, method, args) -> {
					if (method.getName().endsWith("BaseServerURL")) {
						return GlobalConfig.baseURL;
					}
					Class<?> type = method.getReturnType();
					return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
				}));
	}
}
