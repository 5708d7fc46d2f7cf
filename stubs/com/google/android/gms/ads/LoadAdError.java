// Stand-in for the ads service's load error report.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
