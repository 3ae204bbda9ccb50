package com.talteto.findmyworker

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

// ════════════════════════════════════════════
//  VIEWMODEL ERROR HANDLER
// ════════════════════════════════════════════
private class ViewModelErrorHandler(
    private val model: MainViewModel
) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    /**
     * Uncaught coroutine failures become a visible error, and loading is reset so it does not stay
     * true.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        model._error.value = "त्रुटी: ${exception.localizedMessage ?: "Unknown error"}"
        model._isLoading.value = false
    }
}
