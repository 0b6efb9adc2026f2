/* Stand-in for Baidu's location result. No caller reads a position from it, so it carries none. */
package com.baidu.location;

public class BDLocation {
}
