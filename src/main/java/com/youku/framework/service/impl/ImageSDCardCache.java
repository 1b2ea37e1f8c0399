package com.youku.framework.service.impl;

/**
 * An image cached on the SD card, as ImageSDCardCacheDao stores it. Nothing in the app implements
 * that DAO, so the type carries no members.
 */
public class ImageSDCardCache {
}
