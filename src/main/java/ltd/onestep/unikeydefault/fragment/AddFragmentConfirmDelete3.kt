/*
 * Dialog action listener that dismisses the dialog whichever action index was pressed.
 */
package ltd.onestep.unikeydefault.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal object AddFragmentConfirmDelete3 : QMUIDialogAction.ActionListener  {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
