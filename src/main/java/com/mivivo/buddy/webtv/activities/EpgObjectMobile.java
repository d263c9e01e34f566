/*
 * Mutable holder pairing a channel's number, name and icon URL with up to three EPG entries, all
 * public fields.
 */
package com.mivivo.buddy.webtv.activities;

import com.mivivo.buddy.webtv.database.objects.EpgObject;

public class EpgObjectMobile {
    public int channelNumber = 0;
    public String channelName = "";
    public String channelIconUrl = "";
    public EpgObject epg1 = null;
    public EpgObject epg2 = null;
    public EpgObject epg3 = null;

    public String epgInfo = "empty";
}
