/*
 * Declares a view model with no state or methods of its own.
 */
package com.dalrotix.socialdownload.viewmodel.insviewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class GalleyViewModel(application: Application) : AndroidViewModel(application)
