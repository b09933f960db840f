/*
 * An exception with no message or cause; callers can tell it apart only by its type.
 */
package com.dalrotix.socialdownload.extension

class VersioningException: Exception()
