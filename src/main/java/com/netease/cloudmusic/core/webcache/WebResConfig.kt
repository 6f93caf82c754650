package com.netease.cloudmusic.core.webcache

/**
 * Where web resources are kept (path/dir) and the host they are fetched from when no
 * web-resource host is set (see CMDomainConfig.webResUrl).
 */
data class WebResConfig(val path: String, val dir: String, val baseUrl: String)
