/*
 * Each view model carries a UIChange whose statusEvent observers can watch.
 */
package tv.dranonor.com.lib.base

import androidx.lifecycle.*

open class BaseViewModel : ViewModel() {
    val uiChange = UIChange()

    class UIChange { val statusEvent = MutableLiveData<Any?>() }
}
