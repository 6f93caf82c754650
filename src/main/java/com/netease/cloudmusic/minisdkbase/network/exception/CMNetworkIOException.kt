package com.netease.cloudmusic.minisdkbase.network.exception

import java.io.IOException

/**
 * A call that got no usable answer (no connection, timeout, HTTP error status).
 */
class CMNetworkIOException(message: String?, cause: Throwable) : IOException(message, cause)
