/*
 * Stand-in for the Baidu location SDK (package com.baidu.location), which cannot be had here:
 * told that the location changed.
 */
package com.baidu.location;

public interface LocationChangedListener {
	void onLocationChanged();
}
