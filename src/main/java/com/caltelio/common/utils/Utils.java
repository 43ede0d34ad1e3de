/*
 * Resolves Android resource ids at runtime from their names against the calling app's package, so
 * code can find resources without compiling against that app's R class. Ids, dimens, strings and
 * layouts go through Resources.getIdentifier, while styleable entries are read by reflection from
 * the generated R classes. Failures come back as 0 or null rather than exceptions.
 */
package com.caltelio.common.utils;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

public class Utils {

	private Utils() {
	}
	
	public static int getID(Context context, String componentName) {
		return getResourceID(context, componentName, "id");
	}
	
	public static int getDimension(Context context, String componentName) {
		return getResourceID(context, componentName, "dimen");
	}
	
	public static int getStringID(Context context, String componentName) {
		return getResourceID(context, componentName, "string");
	}
	
	public static int getLayoutID(Context context, String componentName) {
		return getResourceID(context, componentName, "layout");
	}
	
	public static int getStyleableID(Context context, String componentName) {
		try {
			// Reflection on the nested class "<package>.R$styleable", where getInt(null) reads a
			// static int field; any exception, such as a missing class or field or a non-int
			// field, yields 0 after the stack trace is printed.
			return Class.forName(context.getPackageName() + ".R$styleable")
					.getField(componentName).getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	private static int getResourceID(Context context, String componentName, String type) {
		Resources resource = context.getResources();
		// getIdentifier returns 0 when no resource of that name and type exists, so callers must
		// treat 0 as not found.
		return resource.getIdentifier(componentName, type,
				context.getPackageName());
	}
	
	public static int[] getStyleID(Context context, String attribute) {
		try {
			// The styleable class is found by scanning R's declared classes for the simple name
			// "styleable"; if there is none, the method returns null.
			Class<?>[] r_Classes = Class.forName(
            		context.getPackageName() + ".R").getDeclaredClasses();
            Class<?> clazz = null;
            for (int i = 0; i < r_Classes.length; i++) {
                if (r_Classes[i].getSimpleName().equals("styleable")) {
                    clazz = r_Classes[i];
                    break;
                }
            }
            if (clazz == null) {
                return null;
            }
            Field[] declaredFields = clazz.getDeclaredFields();
            for(Field field : declaredFields) {
            	if (field.getName().equals(attribute)) {
            		try {
            			int[] styleableArray = new int[0];
            			// Field.get on a static field ignores its receiver, so the empty array
            			// plays no role; the value read is the int[] of attribute ids.
            			int[] result = (int[])field.get(styleableArray);
						return result;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
            	}
            }
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        // Also reached when R is missing, no field matches, or the read fails.
        return null;
	}
}
