/*
 * Shows a category search screen. The typed query filters categories that DataHelper returns for
 * the category id in the fragment arguments. Choosing a row, pressing Next or submitting the query
 * opens AddFragment, with the chosen name and parent id written into the same argument Bundle.
 * onCreateView inflates and binds the views and wires the top bar and SearchView. onStart and
 * every query change call initList, which builds the adapter on its first run and afterwards
 * refills the shared datas list in place. While the search field has focus, a transparent overlay
 * from pop_type2 sits in the layout so that a tap on it clears focus.
 */
package ltd.onestep.unikeydefault.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.QMUIFontFitTextView;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ltd.onestep.unikeydefault.R;
import ltd.onestep.unikeydefault.base.BaseFragment;
import ltd.onestep.unikeydefault.base.CategoryModel;
import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.manager.ModelRecyclerAdapter;
import ltd.onestep.unikeydefault.manager.RecyclerItemViewId;

public class SearchFragment extends BaseFragment {
    /**
     * Shared with the adapter made in initList; it is cleared and refilled, never replaced, so the
     * adapter keeps seeing the same list object.
     */
    public List<CategoryModel> datas;
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.txtSearch)
    SearchView txtSearch;
    @BindView(R.id.listview)
    RecyclerView recyclerView;
    /**
     * Root container of the screen; the focus overlay is added to and removed from it.
     */
    private FrameLayout layoutBox;
    /**
     * Last text reported by onQueryTextChange; null until the user first types.
     */
    private String strSearch;
    /**
     * Overlay view present only while the search field has focus, null otherwise.
     */
    private RelativeLayout btnPop;
    private static final String TAG = "SearchFragment";

    @Override
    protected boolean canDragBack() {
        return true;
    }

    @Override
    protected View onCreateView() {
        layoutBox = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search, null);
        ButterKnife.bind(this, layoutBox);
        initTopBar();
        initSearch();
        return layoutBox;
    }

    @SuppressLint("ResourceType")
    private void initTopBar() {
        // Reads the back-arrow drawable from the QMUITopBarStyle theme attribute, falling back to
        // the given default when the attribute is not set.
        TypedArray typedArray = getContext().obtainStyledAttributes(null, R.styleable.QMUITopBar, R.attr.QMUITopBarStyle, 0);
        int resourceId = typedArray.getResourceId(R.styleable.QMUITopBar_qmui_topbar_left_back_drawable_id, R.id.qmui_topbar_item_left_back);
        typedArray.recycle();
        Drawable drawable = ContextCompat.getDrawable(getContext(), resourceId);
        // setCompoundDrawables does not size the drawable, so bounds are set here: intrinsic width
        // by minimum height.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
        Button btn = mTopBar.addLeftTextButton(R.string.Back, R.id.btnBack);
        btn.setCompoundDrawables(drawable, null, null, null);
        btn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.COLOR_TRANSPARENT));
        btn.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.bar_color));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        Button btnNext = mTopBar.addRightTextButton(R.string.Next, R.id.btnNext);
        btnNext.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.bar_color));
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This Bundle is the fragment's own arguments and is handed to AddFragment as is.
                // With an empty or never-typed query, "name" keeps whatever value the arguments
                // already held and "pid" is left untouched.
                Bundle bundle = getArguments();
                if (strSearch != null && strSearch.length() > 0) {
                    bundle.putString("name", strSearch);
                    bundle.putInt("pid", 1);
                }
                AddFragment addFragment = new AddFragment();
                addFragment.setArguments(bundle);
                startFragment(addFragment);
            }
        });
    }

    private void initSearch() {
        txtSearch.setIconifiedByDefault(false);
        txtSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // A fresh overlay is inflated on each focus gain; its close button is hidden,
                    // so only a tap on the overlay clears focus.
                    View child = LayoutInflater.from(getContext()).inflate(R.layout.pop_type2, null, false);
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtSearch.clearFocus();
                        }
                    };
                    AppCompatImageButton button = (AppCompatImageButton) child.findViewById(R.id.btnClose);
                    button.setVisibility(View.GONE);
                    btnPop = (RelativeLayout) child.findViewById(R.id.btnBack);
                    btnPop.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.COLOR_TRANSPARENT));
                    btnPop.setOnClickListener(clickListener);
                    layoutBox.addView(btnPop);
                } else {
                    // On focus loss the keyboard is hidden and the overlay is detached and
                    // forgotten, so the next focus gain starts clean.
                    hideKeyBoard();
                    layoutBox.removeView(btnPop);
                    btnPop = null;
                }
            }
        });
        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Bundle bundle = getArguments();
                if (strSearch != null && strSearch.length() > 0) {
                    bundle.putString("name", strSearch);
                    bundle.putInt("pid", 1);
                }
                AddFragment addFragment = new AddFragment();
                addFragment.setArguments(bundle);
                startFragment(addFragment);
                // Returning false leaves SearchView free to run its default submit handling as
                // well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke stores the text and re-runs the whole category query through
                // initList.
                strSearch = newText;
                initList();
                return false;
            }
        });
        // Make the SearchView's internal search plate background transparent
        try {
            // The plate is a private field reached by reflection; if it cannot be found or read,
            // the stack trace is printed and the plate keeps its default background.
            Field field = txtSearch.getClass().getDeclaredField("mSearchPlate");
            field.setAccessible(true);
            View searchPlate = (View) field.get(txtSearch);
            searchPlate.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.COLOR_TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initList() {
        boolean init = false;
        // Only the first call finds datas null and so builds the layout manager, scroll listener
        // and adapter; later calls just clear and refill.
        if (datas == null) {
            init = true;
        }
        if (init) {
            datas = new ArrayList<CategoryModel>();
        } else {
            datas.clear();
        }

        // cid selects which categories DataHelper searches; cname becomes the label of the first
        // row.
        int cid = getArguments().getInt("cid");
        String cname = getArguments().getString("name");
        List<CategoryModel> searchModels = DataHelper.getInstance().getCategory(cid, strSearch, getContext());
        // Row 0 always stands for the category itself, its name wrapped in single quotes with id
        // 1; for example, cname "Mail" gives the row "'Mail'", followed by the search results.
        datas.add(0, new CategoryModel(1, "'" + cname + "'", cid));
        datas.addAll(searchModels);

        if (init) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Any scroll state change hides the keyboard, so dragging the list dismisses
                    // typing.
                    hideKeyBoard();
                }
            });
            ModelRecyclerAdapter adapter = new ModelRecyclerAdapter<>(SearchViewHolder.class, datas);
            adapter.mClickListener = new ModelRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Object item, int position) {
                    CategoryModel model = (CategoryModel) item;
                    Bundle bundle = getArguments();
                    // Row 0 is the quoted category row, so its quotes are stripped ("'Mail'"
                    // becomes "Mail"); replace removes every single quote, including any inside
                    // the name. pid takes the row's intID, which is 1 for row 0.
                    if (position == 0) {
                        bundle.putString("name", model.strName.replace("'", ""));
                    } else {
                        bundle.putString("name", model.strName);
                    }
                    bundle.putInt("pid", model.intID);
                    AddFragment addFragment = new AddFragment();
                    addFragment.setArguments(bundle);
                    // Unlike Next or submit, a row tap also removes this fragment, so back does
                    // not return to the search.
                    startFragmentAndDestroyCurrent(addFragment);
                }
            };
            recyclerView.setAdapter(adapter);
        } else {
            // The adapter already holds datas, so a notify is enough to show the refilled list.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the list each time the fragment starts, using the current strSearch, so
        // returning to the screen reflects the last query.
        initList();
    }

    /**
     * Row holder whose layout item_search is named by RecyclerItemViewId; its two view fields are
     * filled by SearchFragment$SearchViewHolder_ViewBinding.
     */
    @RecyclerItemViewId(R.layout.item_search)
    public static class SearchViewHolder extends ModelRecyclerAdapter.ModelViewHolder<CategoryModel> {
        public CategoryModel item;
        public int position;
        @BindView(R.id.imgIcon)
        AppCompatImageView imageView;
        @BindView(R.id.lblInfo)
        QMUIFontFitTextView lblInfo;

        public SearchViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void convert(CategoryModel data, ModelRecyclerAdapter adapter, Context context, int positon) {
            // position and item are kept on the holder for readers outside; the click listener
            // below uses the captured data and positon instead.
            position = positon;
            item = data;
            lblInfo.setText(data.strName);
            // The icon string, target view and category id are passed to the base holder's
            // bindSVGImage.
            bindSVGImage(data.strIcon, imageView, context, data.intCategoryID);
            // The listener is replaced on every convert, so a recycled row reports its current
            // data and position, and only when the adapter has a click listener set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.mClickListener != null) {
                        adapter.mClickListener.onItemClick(data, positon);
                    }
                }
            });
        }

        @Override
        public void reset() {

        }
    }
}
