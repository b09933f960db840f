/*
 * Pairs a download URL with a type description; both are required and have no defaults.
 */
package com.dalrotix.socialdownload.dto

data class DataInstagram(var downloadurl: String, var typedesc: String)
