/*
 * Maps integer period codes to upper-case labels. The constants name codes 0 to 3, the method also
 * accepts 4, and a source-only annotation is declared alongside them.
 */
package com.peltario.mobilesecurity.appsusage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Deprecated
public class Duration
{
    public static final int TODAY          = 0;
    public static final int YESTERDAY      = 1;
    public static final int WEEK           = 2;
    public static final int MONTH          = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface DURATION
    {
    }


    public static String getCurrentReadableDay( int days )
    {
        if( days == TODAY )
        {
            return "TODAY";
        }
        else if( days == YESTERDAY )
        {
            return "YESTERDAY";
        }
        else if( days == WEEK )
        {
            return "WEEK";
        }
        else if( days == MONTH )
        {
            return "MONTH";
        }
        else if( days == 4 )
        {
            return "YEAR";
        }
        // Any code outside 0 to 4, including negatives, falls back to the TODAY label, so 5
        // returns "TODAY".
        return "TODAY";
    }
}
