/*
 * Bean holding one scheduled-programme row as strings: an id, channel name and icon URL, start and
 * end, title, progress and a scheduled value, with a getter and setter for each. Every field is a
 * String, so callers must format times and progress before storing them here.
 */
package com.mivivo.buddy.webtv.activities;

public class EpgObjectMobileSchedule {
    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * setters.
     */
    String epg1id;
    String channelName;
    String channelIconUrl;
    String epg1programstart;
    String epg1programend;
    String epgtitle;
    String progress;
    String epgscheduled;

    public String getEpgscheduled() {
        return epgscheduled;
    }

    public void setEpgscheduled(String epgscheduled) {
        this.epgscheduled = epgscheduled;
    }

    public String getEpgtitle() {
        return epgtitle;
    }

    public void setEpgtitle(String epgtitle) {
        this.epgtitle = epgtitle;
    }

    /**
     * Leaves every field null; callers fill them through the setters.
     */
    public EpgObjectMobileSchedule() {
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    /**
     * Stores all eight values unchanged, with no null checks or parsing. Every parameter is a
     * String, so swapping two arguments still compiles; the call must follow this exact order.
     */
    public EpgObjectMobileSchedule(String epg1id, String channelName, String channelIconUrl,
                                   String epg1programstart, String epg1programend, String epgtitle, String progress, String epgscheduled) {
        this.epg1id = epg1id;
        this.channelName = channelName;
        this.channelIconUrl = channelIconUrl;
        this.epg1programstart = epg1programstart;
        this.epg1programend = epg1programend;
        this.epgtitle = epgtitle;
        this.progress = progress;
        this.epgscheduled = epgscheduled;
    }

    public String getEpg1id() {
        return epg1id;
    }

    public void setEpg1id(String epg1id) {
        this.epg1id = epg1id;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelIconUrl() {
        return channelIconUrl;
    }

    public void setChannelIconUrl(String channelIconUrl) {
        this.channelIconUrl = channelIconUrl;
    }

    public String getEpg1programstart() {
        return epg1programstart;
    }

    public void setEpg1programstart(String epg1programstart) {
        this.epg1programstart = epg1programstart;
    }

    public String getEpg1programend() {
        return epg1programend;
    }

    public void setEpg1programend(String epg1programend) {
        this.epg1programend = epg1programend;
    }

}
