// Stand-in for the ad SDK's Ad type: there is no ad network here (see README, stubs/).
package com.google.ads;

public interface Ad {
}
