package com.netease.cloudmusic.core.rpc.webcontainer.base;

/**
 * Kind of page a bridge message comes from; module handlers accept only the kinds they support.
 */
public enum WebType {
    H5
}
