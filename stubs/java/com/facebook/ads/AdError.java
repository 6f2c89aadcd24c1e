/* Stand-in for the Facebook Audience Network SDK (not served here): loads and shows no ad. */
package com.facebook.ads;

public class AdError {
}
