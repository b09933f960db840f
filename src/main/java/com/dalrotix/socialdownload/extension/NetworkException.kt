/*
 * An IOException with a message, so handlers that catch IOException also catch these network
 * failures.
 */
package com.dalrotix.socialdownload.extension

import java.io.IOException

class NetworkException(message: String) : IOException(message)
