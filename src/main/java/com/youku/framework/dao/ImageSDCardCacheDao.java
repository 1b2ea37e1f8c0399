/*
 * Contract for saving an ImageSDCardCache entry plus an extra string, either by a plain put or by
 * delete-then-insert, each reporting success.
 */
package com.youku.framework.dao;

import com.youku.framework.service.impl.ImageSDCardCache;

public interface ImageSDCardCacheDao {

    boolean putIntoImageSDCardCache(ImageSDCardCache imageItem, String extra);

    boolean deleteAndInsertImageSDCardCache(ImageSDCardCache imageItem, String extra);

}
