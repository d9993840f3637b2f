// Stand-in for xUtils 2's BitmapDisplayConfig: only a callback parameter type here (passed as null).
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
