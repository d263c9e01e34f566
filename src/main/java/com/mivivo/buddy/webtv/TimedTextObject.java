package com.mivivo.buddy.webtv;

import java.util.TreeMap;

/**
 * One parsed subtitle track: its captions keyed by start time in milliseconds, so iterating
 * captions.values() goes through them in playing order.
 */
public class TimedTextObject {

    public TreeMap<Integer, Caption> captions = new TreeMap<Integer, Caption>();
}
