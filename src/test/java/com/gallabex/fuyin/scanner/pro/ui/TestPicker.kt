package com.gallabex.fuyin.scanner.pro.ui

import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat

/** A document picker that answers every launch at once with [picked] (a Uri or a list of them). */
class TestPicker : ActivityResultRegistryOwner {
    var picked: Any? = null
    override val activityResultRegistry = object : ActivityResultRegistry() {
        override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
            @Suppress("UNCHECKED_CAST") dispatchResult(requestCode, picked as O)
        }
    }
}
