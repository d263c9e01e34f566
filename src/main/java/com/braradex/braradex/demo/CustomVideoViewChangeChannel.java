/*
 * Holds the three values of a channel switch request together: the channel to show, the access way
 * string and whether a prompt dialog should be shown.
 */
package com.braradex.braradex.demo;

import com.mivivo.buddy.webtv.database.objects.TVChannelObject;

class CustomVideoViewChangeChannel {
    protected TVChannelObject channel;
    protected String access_way;
    protected Boolean show_prompt_dialog;

    public CustomVideoViewChangeChannel(TVChannelObject channel, String access_way, Boolean show_prompt_dialog) {
        this.channel = channel;
        this.access_way = access_way;
        this.show_prompt_dialog = show_prompt_dialog;
    }
}
