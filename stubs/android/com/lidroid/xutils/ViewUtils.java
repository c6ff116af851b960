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
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			if (c.getName().startsWith("android.")) break;
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) continue;
				try {
					f.setAccessible(true);
					f.set(target, root.findViewById(vi.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot inject " + f, e);
				}
			}
		}
	}
}
