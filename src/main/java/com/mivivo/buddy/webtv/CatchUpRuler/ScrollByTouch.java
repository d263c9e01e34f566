/*
 * Holds one global flag, initially true, in a static field.
 */
package com.mivivo.buddy.webtv.CatchUpRuler;

public class ScrollByTouch {

    public static boolean scrollByTouch = true;
}
