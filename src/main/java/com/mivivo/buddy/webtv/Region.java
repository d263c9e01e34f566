/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.mivivo.buddy.webtv;

public class Region {
}
