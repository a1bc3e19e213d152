/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.map.OverlayOptions (SDK not served by
 * Maven Central): the common type of what the app adds to the map.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
