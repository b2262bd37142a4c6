/*
 * Declares a validity check and four string transforms that GenericData implements as fixed
 * eight-character reorderings.
 */
package com.peltario.mobilesecurity;

public interface GenericInterface {
    boolean isValidate();

    public String reSearchInternet(String strData);

    public String searchInternet(String strData);

    public String dereSearchInternet(String strData);

    public String desearchInternet(String strData);
}
