package com.peltario.mobilesecurity.fastscan;

/**
 * The preference keys of fastscan.util.AppConstants under the name the scan screens use.
 */
public class AppConstants extends com.peltario.mobilesecurity.fastscan.util.AppConstants {
}
