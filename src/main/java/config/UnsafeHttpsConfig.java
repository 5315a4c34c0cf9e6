/*
 * Holds the application and lazily reads the allow_unsafe_https bool resource once, defaulting to
 * false; application must be assigned before the first call.
 */
package config;

import android.app.Application;

public final class UnsafeHttpsConfig {
	public static Application application;
	public static Boolean    allowUnsafeHttps;

	public static synchronized boolean isAllowUnsafeHttps() {
		if (allowUnsafeHttps == null) {
			allowUnsafeHttps = ResourceUtils.getBoolean2("allow_unsafe_https", false);
		}
		return allowUnsafeHttps;
	}

}
