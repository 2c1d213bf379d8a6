// Stand-in for the AMap search SDK's com.amap.api.services.core.AMapException.
package com.amap.api.services.core;

public class AMapException extends Exception {

	public AMapException(String message) {
		super(message);
	}
}
