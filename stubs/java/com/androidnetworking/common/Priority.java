/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves.
 */
package com.androidnetworking.common;

public enum Priority {
    MEDIUM, HIGH
}
