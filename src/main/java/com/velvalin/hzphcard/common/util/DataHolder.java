/*
 * Passes objects between components by string ID while holding only weak references to them. Once
 * nothing else references a stored object it can be garbage-collected, and retrieve then returns
 * null. Saving under an existing ID replaces the earlier entry.
 */
package com.velvalin.hzphcard.common.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * ****************************************************************************
 * 功能描述：以弱引用按id暂存对象
 * ****************************************************************************
 */
public class DataHolder {
    private static Map<String, WeakReference<Object>> data = new HashMap<>();

    public static void save(String id, Object object) {
        data.put(id, new WeakReference<Object>(object));
    }

    public static Object retrieve(String id) {
        WeakReference<Object> reference = data.get(id);
        // Null both for an ID that was never saved and for an object that has already been
        // collected.
        return reference == null ? null : reference.get();
    }
}
