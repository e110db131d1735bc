package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for Baidu map's GeoCodeResult (address to coordinates): never produced here, since the
 * app only asks for reverse geocoding.
 */
public class GeoCodeResult extends SearchResult {
}
