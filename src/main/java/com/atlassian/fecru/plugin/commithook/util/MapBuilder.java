/*
 * Fluent builder over an insertion-ordered LinkedHashMap; build returns that same map rather than
 * a copy, so later puts still change it.
 */
package com.atlassian.fecru.plugin.commithook.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder<K, V>
{
    private final Map<K, V> map = new LinkedHashMap<K, V>();

    public static <K, V> MapBuilder<K, V> builder()
    {
        return new MapBuilder<K, V>();
    }

    public MapBuilder<K, V> put(K key, V value)
    {
        map.put(key, value);
        return this;
    }

    public Map<K, V> build()
    {
        return map;
    }
}
