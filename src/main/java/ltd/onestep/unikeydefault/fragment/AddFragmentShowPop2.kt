/*
 * Popup-menu dismiss listener that does nothing when the menu closes.
 */
package ltd.onestep.unikeydefault.fragment

import android.support.v7.widget.PopupMenu

internal object AddFragmentShowPop2 : PopupMenu.OnDismissListener {
    override fun onDismiss(menu: PopupMenu) {
    }

}
