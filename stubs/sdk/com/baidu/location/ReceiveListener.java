/*
 * Stand-in for the Baidu location SDK (package com.baidu.location), which cannot be had here:
 * receives a location reply as JSON text.
 */
package com.baidu.location;

public interface ReceiveListener {
	void onReceive(String reply);
}
