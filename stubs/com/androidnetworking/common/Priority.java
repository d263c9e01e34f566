// Stand-in for Fast Android Networking (com.androidnetworking, not served here): request Priority.
// The stand-in runs every request as soon as a thread is free, so the priority is only recorded.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
