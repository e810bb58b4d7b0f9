// Stand-in for Google ads' class marker annotation; it marks and does nothing else.
package com.google.android.gms.internal.ads;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface ci {
}
