/*
 * Immutable EventBus message holding the list position that ChannelCarouselAdapter1 posts when a
 * channel row is clicked.
 */
package com.mivivo.buddy.webtv.exoplayer_activities;

public class ChannelClickEvent {

    private final int channelNumber;

    public ChannelClickEvent(int number) {
        this.channelNumber = number;
    }

    public int getChannelNumber() {
        return channelNumber;
    }
}
