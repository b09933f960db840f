/*
 * Wraps one shortcode_media, which has to be passed in because it has no default.
 */
package com.dalrotix.socialdownload.dto

data class graphql(
    var shortcode_media: shortcode_media
)
