package com.dorratro.base.app.base

import androidx.lifecycle.ViewModelProvider
import shared.platform.base.viewmodel.ViewModelFactories

 open class InjectActivity : NewStatisticActivity() {
    val factory: ViewModelProvider.Factory by lazy { ViewModelFactories.instance.createFactory() }
}
