package com.netease.cloudmusic.mini.player.playermanager;

import java.io.Serializable;

/**
 * Where the playing list came from, as the page gave it with the list (refer, extraInfo).
 */
public class PlayExtraInfo implements Serializable {
    private final String refer;
    private final String extraInfo;

    public PlayExtraInfo(String refer, String extraInfo) {
        this.refer = refer;
        this.extraInfo = extraInfo;
    }

    public String getRefer() {
        return refer;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
