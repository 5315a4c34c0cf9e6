package config;

import android.content.res.Resources;
import android.text.TextUtils;

public final class ResourceUtils {

	/**
	 * 根据 name 读取 bool 资源的值，资源不存在时返回默认值
	 *
	 * @param configName bool 资源名
	 * @param defaultValue 资源不存在时的默认值
	 * @return true/false
	 */
	public static boolean getBoolean2(String configName, boolean defaultValue) {
		boolean res;
		try {
			// An unknown name gives id 0. getBoolean rejects it with NotFoundException, so
			// defaultValue is returned.
			int resourceId = ResourceUtils.getResourceId(configName, "bool", 0);
			// Only a missing resource falls back to defaultValue. A null application is not caught
			// here.
			res = UnsafeHttpsConfig.application
							.getResources()
							.getBoolean(resourceId);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			res = defaultValue;
		}
		return res;
	}

	/**
	 * 根据资源名和类型查找资源 id，找不到时返回 defId
	 *
	 * @param name resource name
	 * @param type resource type
	 * @param defId default value
	 * @return resource id
	 */
	public static int getResourceId(String name, String type, int defId) {
		int res = defId;
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(type)) {
			int id = UnsafeHttpsConfig.application.getResources()
							.getIdentifier(name, type, UnsafeHttpsConfig.application.getPackageName());
			// getIdentifier returns 0 when nothing matches, so defId is kept.
			if (id != 0) {
				res = id;
			}
		}
		return res;
	}

}
