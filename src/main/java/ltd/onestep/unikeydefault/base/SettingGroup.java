/*
 * A QMUIGroupListView whose item factories produce SettingCell rows instead of the base item view.
 * The shorter createItemView overloads fill in defaults and delegate downward. The five-argument
 * overload picks a theme height from the orientation, and the six-argument one builds and
 * configures the cell.
 */
package ltd.onestep.unikeydefault.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import ltd.onestep.unikeydefault.R;

public class SettingGroup extends QMUIGroupListView {

    /**
     * Both shorter constructors pass the QMUIGroupListViewStyle theme attribute as the default
     * style.
     */
    public SettingGroup(Context context) {
        this(context, null, R.attr.QMUIGroupListViewStyle);
    }

    public SettingGroup(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.QMUIGroupListViewStyle);
    }

    public SettingGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public SettingCell createItemView(CharSequence text) {
        // A text-only row: horizontal, with no icon, detail text or accessory.
        return createItemView(null, text, null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_NONE);
    }

    @Override
    public SettingCell createItemView(int accessoryType) {
        // A row with only an accessory: no icon or text, horizontal.
        return createItemView(null, null, null, QMUICommonListItemView.HORIZONTAL, accessoryType);
    }

    @Override
    public SettingCell createItemView(Drawable icon, CharSequence text, String detailText, int orientation, int accessoryType) {
        // Vertical rows use the taller theme height qmui_list_item_height_higher; every other
        // orientation uses qmui_list_item_height.
        if (orientation == QMUICommonListItemView.VERTICAL) {
            return createItemView(icon, text, detailText, orientation, accessoryType,
                    QMUIResHelper.getAttrDimen(getContext(), R.attr.qmui_list_item_height_higher));
        }
        return createItemView(icon, text, detailText, orientation, accessoryType,
                QMUIResHelper.getAttrDimen(getContext(), R.attr.qmui_list_item_height));
    }

    @Override
    public SettingCell createItemView(Drawable icon, CharSequence text, String detailText, int orientation, int accessoryType, int viewHeight) {
        // Width fills the parent and height is the value passed in. Returning SettingCell, a
        // subtype of the base item view, is allowed as a covariant override.
        SettingCell itemView = new SettingCell(getContext());
        itemView.setOrientation(orientation);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight));
        itemView.setImageDrawable(icon);
        itemView.setText(text);
        itemView.setDetailText(detailText);
        itemView.setAccessoryType(accessoryType);
        return itemView;
    }
}
