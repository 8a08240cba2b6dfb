// Stand-in for the ad SDK's request: there is no ad network here, so it carries nothing (see README, stubs/).
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST
	}
}
