// Stands in for xUtils 2's ViewUtils (not served): view injection through @ViewInject.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

/** Sets every field marked with {@link ViewInject} (own and inherited, any access) to findViewById(id). */
public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object target, View root) {
		Class<?> type = target.getClass();
		while (type != null && type != Object.class) {
			if (type.getName().startsWith("android.")) {
				break;
			}
			for (Field field : type.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(target, root.findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot inject " + field, e);
				}
			}
			type = type.getSuperclass();
		}
	}
}
