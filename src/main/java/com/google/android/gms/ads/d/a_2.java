/*
 * Holds seven int constants in a nested class, each one greater than the one before.
 */
package com.google.android.gms.ads.d;

/**
 * Resource identifiers.
 */
public final class a_2 {
    
    public static final class a_3 {
        public static final int s1;

        public static final int s2;

        public static final int s3;
	    
        public static final int s4;
	    
        public static final int s5;
	    
        public static final int s6;
	    
        public static final int s7;

        static {
            s1 = 2131624190;
            s2 = 2131624191;
            s3 = 2131624192;
            s4 = 2131624193;
            s5 = 2131624194;
            s6 = 2131624195;
            s7 = 2131624196;
        }
    }

}
