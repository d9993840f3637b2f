// Stand-in for Baidu location's BDLocationListener: receives the location LocationClient delivers.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
