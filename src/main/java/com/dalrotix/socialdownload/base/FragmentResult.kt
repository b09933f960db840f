/*
 * Receives a closed screen's name, success flag and optional data.
 */
package com.dalrotix.socialdownload.base

interface FragmentResult {
    fun onFragmentResult(className : String, isSuccess : Boolean, data : Any? = null)
}
