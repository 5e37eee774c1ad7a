// Stand-in for com.vpadn.ads.VpadnAd of the Vpon ad SDK: the ad a VpadnAdListener hears about.
package com.vpadn.ads;

public interface VpadnAd {
}
