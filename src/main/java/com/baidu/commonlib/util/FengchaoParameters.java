/*
 * Holds named parameters in order. mKeys records keys in insertion order without duplicates, and
 * mParameters maps each key to its value. Index-based methods read the key from mKeys and look its
 * value up in the map, so add, remove and clear update both together. toJsonStr serializes only
 * the map through JacksonUtil.
 */
package com.baidu.commonlib.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FengchaoParameters {
	private HashMap<String, Object> mParameters;
	private List<String> mKeys;

	public FengchaoParameters() {
		mParameters = new HashMap<String, Object>();
		mKeys = new ArrayList<String>();
	}

	public String toJsonStr() {
		try {
			// Output follows HashMap iteration order, not insertion order. Any failure yields "".
			return JacksonUtil.obj2Str(mParameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static Object getParamValue(FengchaoParameters params,
			String parameterKey) {
		// Linear search by index. Returns null for a null or empty instance, or for a key that is
		// absent.
		Object ret = null;
		if (!isBundleEmpty(params)) {
			for (int i = 0; i < params.size(); i++) {
				if (params.getKey(i).equals(parameterKey)) {
					ret = params.getValue(i);
					break;
				}
			}
		}
		return ret;
	}

	private static boolean isBundleEmpty(FengchaoParameters params) {
		if (params == null || params.size() == 0) {
			return true;
		}
		return false;
	}

	public boolean hasParm(String strkey) {
		if (mKeys != null) {
			return mKeys.contains(strkey);
		} else {
			return false;
		}
	}

	public void add(String strKey, Object objectValue) {
		// Adding a key that already exists replaces its value but keeps its original position in
		// mKeys.
		if (mKeys.contains(strKey)) {
			mParameters.put(strKey, objectValue);
		} else {
			mKeys.add(strKey);
			mParameters.put(strKey, objectValue);
		}
	}

	public void remove(String strKey) {
		mKeys.remove(strKey);
		mParameters.remove(strKey);
		return;
	}

	public void remove(int iIndex) {
		// List.get throws for an out-of-range index before anything is removed.
		String strKey = mKeys.get(iIndex);
		mParameters.remove(strKey);
		mKeys.remove(strKey);
		return;
	}

	public int getLocation(String str) {
		if (mKeys.contains(str)) {
			return mKeys.indexOf(str);
		}
		return -1;
	}

	public String getKey(int index) {
		// Out-of-range indexes give "" here, whereas getValue(int) throws for them.
		if (index < 0 || index >= mKeys.size()) {
			return "";
		}
		return mKeys.get(index);
	}

	public Object getValue(String str) {
		return mParameters.get(str);
	}

	public Object getValue(int index) {
		String str = mKeys.get(index);
		return mParameters.get(str);
	}

	public int size() {
		return mKeys.size();
	}

	public void addAll(FengchaoParameters another) {
		// Copies in another's order. Keys already present keep their place and take another's
		// value.
		for (int i = 0; i < another.size(); i++) {
			add(another.getKey(i), another.getValue(i));
		}
	}

	public void clear() {
		mKeys.clear();
		mParameters.clear();
	}
}
