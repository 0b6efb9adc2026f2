/*
 * Callback that receives each location fix forwarded by WeApplication.startBDLocation.
 */
package com.milatec.frame.listener;

import com.baidu.location.BDLocation;

/**
 * 定位结果回调
 */
public interface LocationListener {

	void onReceiveLocation(BDLocation location);
}
