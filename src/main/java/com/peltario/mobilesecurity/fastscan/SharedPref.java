package com.peltario.mobilesecurity.fastscan;

import com.peltario.mobilesecurity.fastscan.util.SharePref;

/**
 * The scan counters under the name the scan screens use: the same preferences file as SharePref.
 */
public class SharedPref extends SharePref {
}
