// Stand-in for Google Mobile Ads' internal accessor of zzabe (the ad service is not rebuilt):
// zzqf returns the holder.
package com.google.android.gms.internal.ads;

public class zzabe$_CC {
    private static final zzabe HOLDER = new zzabe();

    public static zzabe zzqf() {
        return HOLDER;
    }
}
