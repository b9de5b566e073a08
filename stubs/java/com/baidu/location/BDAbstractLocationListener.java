/*
 * Stand-in for the Baidu Location SDK's BDAbstractLocationListener (com.baidu.location), which no
 * registry serves: what LocationClient reports each fix to.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
