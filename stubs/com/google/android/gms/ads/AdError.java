// Stand-in for the ads service's error report.
package com.google.android.gms.ads;

public class AdError {
}
