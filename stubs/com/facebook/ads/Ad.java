// Stand-in for Facebook Audience Network's Ad (com.facebook.ads): any ad object.
package com.facebook.ads;

public interface Ad {
}
