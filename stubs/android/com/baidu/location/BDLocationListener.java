// Stand-in for Baidu location (location service; not served by any registry): receives a fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
