/*
 * Adds a ViewModelProvider.Factory, fetched lazily from ViewModelOwner's shared instance on first
 * access.
 */
package com.dorratro.base.app.base

import androidx.lifecycle.ViewModelProvider
import app.viewmodel.ViewModelOwner

 open class InjectActivity : NewStatisticActivity() {
    val factory: ViewModelProvider.Factory by lazy { ViewModelOwner.instance.getViewModelFactory() }
}
