/*
 * Shows saved password records in a swipeable list, or an empty view when there are none.
 * changeOrder, changeLike and changeFilter each store one query setting and call initList.
 * initList reloads the rows from DataHelper, and on its first run with views present it also sets
 * up the layout, swipe delete menu, click handling and adapter. A row can expand to reveal a
 * secret value and copy it, and a static selectView keeps at most one row expanded. Deleting asks
 * for confirmation, marks the record deleted, queues it for sync when needed and reloads the list.
 */
package ltd.onestep.unikeydefault.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUIFontFitTextView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import ltd.onestep.unikeydefault.R;
import ltd.onestep.unikeydefault.base.BaseFragment;
import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.PasswordModel;
import ltd.onestep.unikeydefault.base.QDApplication;
import ltd.onestep.unikeydefault.manager.ModelRecyclerAdapter;
import ltd.onestep.unikeydefault.manager.RecyclerItemViewId;

public class ListFragment extends BaseFragment {

    private static final String TAG = "ListFragment";
    private Activity mActivity = null;
    /**
     * These three settings are passed to getAllPassword on every reload.
     */
    public int currentOrderType = DataHelper.PasswordOrderType.UseCountDesc;
    public int currentCategoryType = DataHelper.PasswordType.Base;
    public String currentLike = "";

    @BindView(R.id.listview)
    SwipeMenuRecyclerView recyclerView;
    @BindView(R.id.emptyView)
    QMUIEmptyView emptyView;
    /**
     * Stays null until the first initList that finds the recycler view; after that, the same list
     * object is cleared and refilled.
     */
    public List<PasswordModel> datas;
    /**
     * Because this field is static, all holders share it; it points at the row last expanded, and
     * expanding or tapping a row resets it first.
     */
    private static ModelRecyclerAdapter.ModelViewHolder selectView = null;

    @RecyclerItemViewId(R.layout.item_password)
    public static class PasswordViewHolder extends ModelRecyclerAdapter.ModelViewHolder<PasswordModel> {
        /**
         * convert sets these fields on each bind, and the click handlers read them, so they
         * describe the record bound last.
         */
        public int position;
        public PasswordModel item;
        public ModelRecyclerAdapter adapter;
        public Context context;
        @BindView(R.id.imgIcon)
        AppCompatImageView imageView;
        @BindView(R.id.lblInfo)
        QMUIFontFitTextView lblInfo;
        @BindView(R.id.btnShow)
        AppCompatImageView btnShow;
        @BindView(R.id.btnCopy)
        AppCompatImageView btnCopy;
        @BindView(R.id.itemCell)
        RelativeLayout itemCell;

        @OnClick(R.id.imgIcon)
        void onIconClick() {

        }

        @OnClick(R.id.itemCell)
        void onCellClick() {
            if (selectView != null) {
                selectView.reset();
            }
            this.itemView.setSelected(false);
            // getAdapterPosition gives the holder's current position, which can differ from the
            // position saved at bind time once the list changes.
            if (adapter.mClickListener != null) {
                adapter.mClickListener.onItemClick(item, getAdapterPosition());
            }
        }

        @OnClick(R.id.btnShow)
        void onShowClick() {
            // Read before the reload: a hidden copy button means the row is collapsed, so this
            // click expands it, while a visible one means this click collapses it.
            boolean expand = btnCopy.getVisibility() == View.GONE;
            // The list's rows lack some fields (user name, website, bank code and expiry), so the
            // full record is revealed and copied.
            item = DataHelper.getInstance().getPassword(context, item.strID, item.intCategoryID);
            bindButton(expand);
        }

        @OnClick(R.id.btnCopy)
        void onCopyClick() {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Chooses the value to copy by category, starting from the password. Contact prefers
            // the phone, then the email, otherwise it keeps the password. Bank keeps a non-empty
            // password, otherwise it takes the card, then the code, then the expiration date.
            // Website and Note copy their field as is. For example, a Bank record with an empty
            // password and card "1234" copies "1234".
            String message = item.strPassword;
            if (item.intCategoryID == DataHelper.PasswordType.Contact) {
                if (item.strPhone != null && !item.strPhone.isEmpty()) {
                    message = item.strPhone;
                } else if (item.strEmail != null && !item.strEmail.isEmpty()) {
                    message = item.strEmail;
                }
            } else if (item.intCategoryID == DataHelper.PasswordType.Bank) {
                if (message == null || message.isEmpty()) {
                    if (item.strCard != null && !item.strCard.isEmpty()) {
                        message = item.strCard;
                    } else if (item.strCode != null && !item.strCode.isEmpty()) {
                        message = item.strCode;
                    } else if (item.strExpirationDate != null && !item.strExpirationDate.isEmpty()) {
                        message = item.strExpirationDate;
                    }
                }
            } else if (item.intCategoryID == DataHelper.PasswordType.Website) {
                message = item.strWebsite;
            } else if (item.intCategoryID == DataHelper.PasswordType.Note) {
                message = item.strNote;
            }
            ClipData clipData = ClipData.newPlainText("public.text", message);
            cm.setPrimaryClip(clipData);
            String strCopySuccess = btnCopy.getContext().getResources().getString(R.string.CopySuccess);
            Toast.makeText(btnCopy.getContext(), strCopySuccess, Toast.LENGTH_SHORT).show();
            // Reports the copy to DataHelper as a use of the record, keyed by its ID and category.
            DataHelper.getInstance().usePassword(context, item.strID, item.intCategoryID);
        }

        public PasswordViewHolder(View view) {
            super(view);
        }

        @Override
        public void convert(PasswordModel item, ModelRecyclerAdapter adapter, Context context, int position) {
            this.position = position;
            this.item = item;
            this.adapter = adapter;
            this.context = context;
            lblInfo.setText(item.strName);
            bindSVGImage(item.strIcon, imageView, context, item.intCategoryID);
            // Replaces the debounced listener that the view binding put on itemCell with a plain
            // one that calls the same handler.
            itemCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCellClick();
                }
            });
        }

        @Override
        public void reset() {
            lblInfo.setText(item.strName);
            btnCopy.setVisibility(View.GONE);
            btnShow.setImageResource(R.drawable.cell_preview);
            this.itemView.setSelected(false);
        }

        /**
         * Expanding first collapses the previously expanded row and records this one. It then
         * shows the copy button and the first non-empty value among password, user name, card,
         * code, phone, email, website and note, or an empty label if all are empty. For example,
         * an empty password with user name "demo" shows "demo". Collapsing goes through reset.
         */
        void bindButton(boolean expand) {
            if (expand) {
                if (selectView != null) {
                    selectView.reset();
                }
                btnCopy.setVisibility(View.VISIBLE);
                this.itemView.setSelected(true);
                selectView = this;
                btnShow.setImageResource(R.drawable.cell_preview_close);
                if (item.strPassword != null && !item.strPassword.isEmpty()) {
                    lblInfo.setText(item.strPassword);
                } else if (item.strUserName != null && !item.strUserName.isEmpty()) {
                    lblInfo.setText(item.strUserName);
                } else if (item.strCard != null && !item.strCard.isEmpty()) {
                    lblInfo.setText(item.strCard);
                } else if (item.strCode != null && !item.strCode.isEmpty()) {
                    lblInfo.setText(item.strCode);
                } else if (item.strPhone != null && !item.strPhone.isEmpty()) {
                    lblInfo.setText(item.strPhone);
                } else if (item.strEmail != null && !item.strEmail.isEmpty()) {
                    lblInfo.setText(item.strEmail);
                } else if (item.strWebsite != null && !item.strWebsite.isEmpty()) {
                    lblInfo.setText(item.strWebsite);
                } else if (item.strNote != null && !item.strNote.isEmpty()) {
                    lblInfo.setText(item.strNote);
                } else {
                    lblInfo.setText("");
                }
            } else {
                lblInfo.setText(item.strName);
                this.reset();
            }
        }
    }

    @Override
    protected View onCreateView() {
        // Inflated without a parent; ButterKnife.bind then fills recyclerView and emptyView, which
        // initList depends on.
        FrameLayout view = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_list, null);
        ButterKnife.bind(this, view);
        mActivity = getActivity();
        return view;
    }

    public void changeOrder(int orderType) {
        currentOrderType = orderType;
        initList();
    }

    public void changeLike(String like) {
        currentLike = like;
        initList();
    }

    public void changeFilter(int filterType) {
        currentCategoryType = filterType;
        initList();
    }

    public void initList() {
        // Evaluated before the null check, so a call made before the view exists leaves datas null
        // and the next call still does the one-time setup.
        boolean isNew = (datas == null);
        if (recyclerView == null) {
            return;
        }
        if (isNew) {
            datas = new ArrayList<>();
        } else {
            // Clearing and refilling, rather than assigning a new list, keeps datas the same
            // object that was handed to the adapter.
            datas.clear();
        }
        List<PasswordModel> res = DataHelper.getInstance().getAllPassword(getContext(), currentLike, currentCategoryType, currentOrderType, false);
        datas.addAll(res);
        if (isNew) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    hideKeyBoard();
                }
            });
            // A row click reported by the swipe list is sent to deletePassword, which asks before
            // deleting anything.
            recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    deletePassword(position);
                }
            });
            // 设置菜单创建器。
            recyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
                @Override
                public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                    // Only the right side gets a menu, holding one delete item that is 60 dp wide
                    // (converted to pixels) and as tall as the row.
                    SwipeMenuItem menuItem = new SwipeMenuItem(getContext());
                    menuItem.setImage(R.drawable.cell_delete);
                    menuItem.setWidth(QMUIDisplayHelper.dp2px(getContext(), 60));
                    menuItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    rightMenu.addMenuItem(menuItem);
                }
            });
            // 菜单点击监听。
            recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge) {
                    // Closes the swiped-open row, then asks to delete the record at that row's
                    // adapter position.
                    menuBridge.closeMenu();
                    int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
                    int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
                    int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
                    deletePassword(adapterPosition);
                }
            });
            ModelRecyclerAdapter adapter = new ModelRecyclerAdapter(PasswordViewHolder.class, datas);
            // Cell taps arrive here through onCellClick; the full record is reloaded before it is
            // handed to a new AddFragment.
            adapter.mClickListener = new ModelRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Object item, int position) {
                    PasswordModel passwordModel = (PasswordModel) item;
                    PasswordModel model = DataHelper.getInstance().getPassword(getContext(), passwordModel.strID, passwordModel.intCategoryID);
                    AddFragment addFragment = new AddFragment();
                    addFragment.setModel(model);
                    startFragment(addFragment);
                }
            };
            recyclerView.setAdapter(adapter);
        } else {
            // Later reloads keep the existing adapter and only tell it that the rows changed.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        // Exactly one of the list and the empty view is left visible.
        if (datas.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void deletePassword(int position) {
        // The record is fixed now, so the dialog text and the deletion both refer to it even if
        // the rows change before the user answers.
        PasswordModel model = datas.get(position);
        // When invoked, the lambda sets the Delete state before calling deletePassword, so the
        // passed model carries it. It then queues the model for sync only when needSync is true
        // and reloads the list.
        showMessage(String.format(getFormat(R.string.Delete_Warning), model.strName), (dialog, index) -> {
            dialog.dismiss();
            model.intState = DataHelper.PasswordStateType.Delete;
            DataHelper.getInstance().deletePassword(getContext(), model);
            QDApplication app = QDApplication.getInstance();
            if (DataHelper.getInstance().needSync()) {
                app.addSync(model);
            }
            initList();
        });
    }

    @Override
    protected boolean canDragBack() {
        return false;
    }

}
