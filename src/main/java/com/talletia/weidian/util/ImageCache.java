/*
 * Holds one process-wide LRU cache of byte arrays keyed by strings, created when the class loads,
 * with each entry weighed by its length in bytes.
 */
package com.talletia.weidian.util;

import android.support.v4.util.LruCache;

public class ImageCache extends LruCache<String, byte[]> {
	public static ImageCache cache;
	/**
	 * 此处的缓存空间是本地缓存空间，即手机内存空间
	 */
	public static final int CACHE_SIZE = 1024 * 1024 * 8;
	
	public static ImageCache getCache() {
		return cache;
	}
	
	/**
	 * 初始化cache，单例模式
	 */
	static {
		cache = new ImageCache(ImageCache.CACHE_SIZE);
	}
	
	private ImageCache(int maxSize) {
		super(maxSize);
	}
	
	/**
	 * Builds a one-line summary of the cache's size, limit and its put, create, eviction, hit and
	 * miss counters.
	 */
	public static String toStatics() {
		return "this.size()=" + cache.size() + "," +
				"maxSize=" + cache.maxSize() + ","  +
				"putCount=" + cache.putCount() + ","  +
				"createCount=" + cache.createCount() + ","  +
				"evictionCount=" + cache.evictionCount() + ","  +
				"hitCount=" + cache.hitCount() + ","  +
				"missCount=" + cache.missCount()
				;
	}
	
	/**
	 * Weighing by array length makes CACHE_SIZE a byte budget of 1024*1024*8 = 8,388,608 bytes;
	 * past it, least recently used entries are evicted.
	 */
	@Override
	protected int sizeOf(String key, byte[] value) {
		return value.length;
	}
}
