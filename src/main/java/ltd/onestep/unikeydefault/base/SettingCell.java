/*
 * A settings row type: a QMUICommonListItemView that SettingGroup creates in code without XML
 * attributes.
 */
package ltd.onestep.unikeydefault.base;

import android.content.Context;

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

public class SettingCell extends QMUICommonListItemView {
    public SettingCell(Context context) {
        super(context, null);
    }
}
