// Stand-in for Google Mobile Ads' load error: what every load of the stand-ins answers.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
