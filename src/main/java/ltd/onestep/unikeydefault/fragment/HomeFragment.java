/*
 * Builds the home screen: a top bar with settings and a category filter button, a search box, a
 * row of tab icons and a container that switches between a list child fragment and a location
 * child fragment. Which child is in front is read back from tab visibility: when mTabLocation is
 * visible the list child is showing, and search text, filters and filter categories are routed to
 * match. The add and filter category pickers appear either in a PopupWindow over a dimmed window
 * or as an animated overlay added to layoutBox. While open, a picker shares the recyclerView,
 * btnClose and btnPop fields until the closing animation's listener clears them. While the screen
 * is resumed, a broadcast receiver reloads the child lists or refreshes the security warning
 * banner.
 */
package ltd.onestep.unikeydefault.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIFontFitTextView;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ltd.onestep.unikeydefault.QDMainActivity;
import ltd.onestep.unikeydefault.R;
import ltd.onestep.unikeydefault.base.BaseFragment;
import ltd.onestep.unikeydefault.base.CategoryModel;
import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.HttpHelper;
import ltd.onestep.unikeydefault.base.PasswordModel;
import ltd.onestep.unikeydefault.manager.ModelRecyclerAdapter;
import ltd.onestep.unikeydefault.manager.RecyclerItemViewId;

public class HomeFragment extends BaseFragment {
    /**
     * Category list inside the picker that is open now. showAdd and showFliter set it, showButtons
     * and hideButtons animate it, and outListener sets it back to null once the slide-out ends.
     */
    private RecyclerView recyclerView;
    @BindView(R.id.txtSearch)
    SearchView txtSearch;
    @BindView(R.id.viewWarn)
    RelativeLayout viewWarn;
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.tab_list)
    AppCompatImageView mTabList;
    @BindView(R.id.tab_location)
    AppCompatImageView mTabLocation;
    @BindView(R.id.tab_add)
    AppCompatImageView mTabAdd;
    @BindView(R.id.tab_filter)
    AppCompatImageView mTabFilter;
    @BindView(R.id.layoutBox)
    FrameLayout layoutBox;

    /**
     * Icon and text of the viewWarn banner; checkState picks both from its score.
     */
    @BindView(R.id.imgIcon)
    AppCompatImageView imgIcon;
    @BindView(R.id.lblWarn)
    QMUIFontFitTextView lblWarn;
    private static final String TAG = "HomeFragment";
    /**
     * Centre top-bar button built in initTopBar. Its label is the chosen category name followed by
     * a down-pointing triangle.
     */
    private AppCompatButton btnFilter;
    /**
     * Child now shown in the container. It starts null, so the first showFragment call has nothing
     * to hide.
     */
    private BaseFragment currentFragment;
    /**
     * Both children are created once with this fragment and reused. Switching tabs only hides and
     * shows them, so each keeps its own state.
     */
    private final ListFragment listFragment = new ListFragment();
    private final LocationFragment locationFragment = new LocationFragment();
    /**
     * Close button and backdrop of the overlay that is open now (a picker or the search backdrop).
     * Both are null when no overlay is in layoutBox.
     */
    private AppCompatImageButton btnClose;
    private RelativeLayout btnPop;

    /**
     * Attached only by hideButtons. When the list's slide-out ends, it removes the backdrop from
     * layoutBox and drops all three overlay references, so the next picker starts from empty
     * fields.
     */
    final Animation.AnimationListener outListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            layoutBox.removeView(btnPop);
            btnClose = null;
            btnPop = null;
            recyclerView = null;

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    @Override
    protected View onCreateView() {
        FrameLayout view = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
        // Binding has to come before the init calls below, because each of them reads @BindView
        // fields.
        ButterKnife.bind(this,view);
        // search_src_text is the text field inside the support SearchView; only its text colour is
        // changed here.
        EditText searchEditText = (EditText) txtSearch.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.homeSearchTextColor));
        initTabs();
        initTopBar();
        // initPagers runs last; its first step puts the list child into the container.
        initPagers();
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();

        // The receiver is registered only while the screen is resumed. Setting the field to null
        // lets the next onResume register a new one.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both lists are reloaded 500 ms later on the main thread. A child that was never added is
        // skipped; the location child is added only when its tab is first opened.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listFragment.isAdded()) {
                    listFragment.initList();
                }
                if (locationFragment.isAdded()) {
                    locationFragment.initList();
                }
            }
        }, 500);
        // The null check keeps at most one receiver registered. The filter admits only the two
        // Unikey actions that Receiver tells apart.
        if (receiver==null) {
            receiver = new Receiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("Unikey.ReloadPassword");
            filter.addAction("Unikey.ReloadWarn");
            getActivity().registerReceiver(receiver, filter);
        }
        ((QDMainActivity) getActivity()).reloadState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Finishes a location-tab tap that needed permission first. If the first result is
        // granted, it does the same switch as the location tab's click handler; any other result
        // leaves the list in front.
        if (requestCode == LocationFragment.LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showFragment(locationFragment);
                if (locationFragment != null && locationFragment.animView != null) {
                    locationFragment.animView.start();
                }
                mTabLocation.setVisibility(View.GONE);
                mTabList.setVisibility(View.VISIBLE);
                mTabFilter.setVisibility(View.INVISIBLE);
            }
        }

    }


    /**
     * Tab visibility records the mode. In list mode the location and order tabs show. In location
     * mode the list tab takes the location tab's place, and the order tab is set INVISIBLE, so it
     * keeps its space but can't be tapped.
     */
    private void initTabs() {
        mTabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOrder(view);
            }
        });
        mTabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdd(view);
            }
        });
        mTabLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When this check fails, nothing switches here. The same switch is done in
                // onRequestPermissionsResult once the location request is granted.
                if (LocationFragment.checkLocalPermission(getContext(), getActivity())) {
                    showFragment(locationFragment);
                    if (locationFragment != null && locationFragment.animView != null) {
                        locationFragment.animView.start();
                    }
                    mTabLocation.setVisibility(View.GONE);
                    mTabList.setVisibility(View.VISIBLE);
                    mTabFilter.setVisibility(View.INVISIBLE);
                }
            }
        });
        mTabList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(listFragment);
                // The location child's animation is stopped on leaving it and started again in
                // both places that switch to it.
                if (locationFragment != null && locationFragment.animView != null) {
                    locationFragment.animView.stop();
                }
                mTabLocation.setVisibility(View.VISIBLE);
                mTabList.setVisibility(View.GONE);
                mTabFilter.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Does nothing if the fragment is already current. Otherwise one transaction fades out and
     * hides the previous child, then either adds the new child into R.id.fragment on its first use
     * or just shows it. For example, going list → location → list adds the location child once and
     * afterwards only hides and shows it. The activity's support fragment manager is used, not a
     * child manager.
     */
    private void showFragment(BaseFragment fragment) {
        if (currentFragment != fragment) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) {
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.hide(currentFragment);
            }
            currentFragment = fragment;
            if (!currentFragment.isAdded()) {
                transaction.add(R.id.fragment, currentFragment).show(currentFragment).commit();
            } else {
                transaction.show(currentFragment).commit();
            }
        }
    }

    private void initPagers() {
        showFragment(listFragment);

        txtSearch.setIconifiedByDefault(false);

        txtSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On gaining focus, a transparent backdrop from pop_type2 is laid over layoutBox.
                // Tapping it clears focus, which calls this listener again with b false and
                // removes the backdrop. The close button is hidden because only the backdrop is
                // used here.
                if (b) {
                    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_type2, null, false);

                    View.OnClickListener listen = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            txtSearch.clearFocus();
                        }
                    };
                    btnClose = (AppCompatImageButton) contentView.findViewById(R.id.btnClose);
                    btnClose.setVisibility(View.GONE);
                    btnPop = (RelativeLayout) contentView.findViewById(R.id.btnBack);
                    btnPop.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.COLOR_TRANSPARENT));
                    btnPop.setOnClickListener(listen);

                    layoutBox.addView(btnPop);
                } else {
                    // Losing focus hides the keyboard and drops both overlay references. This runs
                    // whether focus was lost through the backdrop or any other way.
                    hideKeyBoard();
                    layoutBox.removeView(btnPop);
                    btnClose = null;
                    btnPop = null;
                }
            }

        });
        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView itself.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke filters the child in front. A visible location tab means the list
                // child is showing; otherwise the location child gets the text.
                if (mTabLocation.getVisibility() == View.VISIBLE) {
                    listFragment.changeLike(s);
                } else {
                    locationFragment.changeLike(s);
                }
                return false;
            }
        });
        // Make the search plate background transparent via reflection
        try {
            Field field = txtSearch.getClass().getDeclaredField("mSearchPlate");
            field.setAccessible(true);
            View mView = (View) field.get(txtSearch);

            mView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.COLOR_TRANSPARENT));

        } catch (Exception e) {
            // On any failure, such as the field being absent from the runtime SearchView class,
            // only the stack trace is printed and the default plate background stays.
            e.printStackTrace();
        }
    }

    private void initTopBar() {
        mTopBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.COLOR_LOGIN_BACK));

        // The settings image button on the left opens a new SettingFragment on each tap.
        mTopBar.addLeftImageButton(R.drawable.bar_setting, R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingFragment fragment = new SettingFragment();
                startFragment(fragment);
            }
        });
        String strTitle = getResources().getString(R.string.All) + "\u25BC";
        btnFilter = new AppCompatButton(getContext());
        btnFilter.setText(strTitle);
        btnFilter.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.COLOR_LOGIN_BACK));
        btnFilter.setTextColor(ContextCompat.getColor(getContext(), R.color.COLOR_BUTTON_BACK));
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFliter(view);
            }
        });
        mTopBar.setCenterView(btnFilter);
    }

    /**
     * Sort popup for the list child. Each of the four buttons picks a field. The first tap sorts
     * descending and shows a down arrow; a tap while that field is already descending switches to
     * ascending with an up arrow. The other three buttons are reset. For example, from
     * RecentsDesc, tapping btnName gives NameDesc, a second tap gives NameAsc, and a third gives
     * NameDesc again.
     */
    private void showOrder(View v) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_order, null, false);
        Button btnName = (Button) contentView.findViewById(R.id.btnName);
        Button btnCopy = (Button) contentView.findViewById(R.id.btnCopy);
        Button btnUse = (Button) contentView.findViewById(R.id.btnUse);
        Button btnCreate = (Button) contentView.findViewById(R.id.btnCreate);
        btnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listFragment.currentOrderType != DataHelper.PasswordOrderType.NameDesc) {
                    listFragment.changeOrder(DataHelper.PasswordOrderType.NameDesc);
                    setButtonArrow(btnName, false);
                } else {
                    listFragment.changeOrder(DataHelper.PasswordOrderType.NameAsc);
                    setButtonArrow(btnName, true);
                }
                resetButton(btnCopy);
                resetButton(btnUse);
                resetButton(btnCreate);
            }
        });
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listFragment.currentOrderType != DataHelper.PasswordOrderType.UseCountDesc) {
                    listFragment.changeOrder(DataHelper.PasswordOrderType.UseCountDesc);
                    setButtonArrow(btnCopy, false);
                } else {
                    listFragment.changeOrder(DataHelper.PasswordOrderType.UseCountAsc);
                    setButtonArrow(btnCopy, true);
                }
                resetButton(btnName);
                resetButton(btnUse);
                resetButton(btnCreate);
            }
        });
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listFragment.currentOrderType != DataHelper.PasswordOrderType.RecentsDesc) {
                    listFragment.changeOrder(DataHelper.PasswordOrderType.RecentsDesc);
                    setButtonArrow(btnUse, false);
                } else {
                    listFragment.changeOrder(DataHelper.PasswordOrderType.RecentsAsc);
                    setButtonArrow(btnUse, true);
                }
                resetButton(btnCopy);
                resetButton(btnName);
                resetButton(btnCreate);
            }
        });
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listFragment.currentOrderType != DataHelper.PasswordOrderType.CreatedDesc) {
                    listFragment.changeOrder(DataHelper.PasswordOrderType.CreatedDesc);
                    setButtonArrow(btnCreate, false);
                } else {
                    listFragment.changeOrder(DataHelper.PasswordOrderType.CreatedAsc);
                    setButtonArrow(btnCreate, true);
                }
                resetButton(btnCopy);
                resetButton(btnUse);
                resetButton(btnName);
            }
        });

        // Marks the button for the order already in effect when the popup opens. An order outside
        // these eight leaves all four buttons plain.
        if (listFragment.currentOrderType == DataHelper.PasswordOrderType.NameDesc) {
            setButtonArrow(btnName, false);
        } else if (listFragment.currentOrderType == DataHelper.PasswordOrderType.NameAsc) {
            setButtonArrow(btnName, true);
        } else if (listFragment.currentOrderType == DataHelper.PasswordOrderType.UseCountDesc) {
            setButtonArrow(btnCopy, false);
        } else if (listFragment.currentOrderType == DataHelper.PasswordOrderType.UseCountAsc) {
            setButtonArrow(btnCopy, true);
        } else if (listFragment.currentOrderType == DataHelper.PasswordOrderType.RecentsDesc) {
            setButtonArrow(btnUse, false);
        } else if (listFragment.currentOrderType == DataHelper.PasswordOrderType.RecentsAsc) {
            setButtonArrow(btnUse, true);
        } else if (listFragment.currentOrderType == DataHelper.PasswordOrderType.CreatedDesc) {
            setButtonArrow(btnCreate, false);
        } else if (listFragment.currentOrderType == DataHelper.PasswordOrderType.CreatedAsc) {
            setButtonArrow(btnCreate, true);
        }
        // The popup is 180 × 220 dp and focusable. With the transparent background drawable and
        // outside touch enabled, a tap outside dismisses it.
        PopupWindow pop = new PopupWindow(contentView, QMUIDisplayHelper.dp2px(getContext(), 180), QMUIDisplayHelper.dp2px(getContext(), 220), true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true);
        pop.setTouchable(true);
        pop.showAsDropDown(v, 0, 0);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        // While the popup is open, the activity window is drawn at 70% opacity; the dismiss
        // listener above brings it back to full opacity.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);

    }

    /**
     * Chooses how showAdd and showFliter present the category list. True uses popupWindow over a
     * dimmed window; false uses the animated overlay in layoutBox. As a static boolean it starts
     * out false.
     */
    private static boolean usePopWindow;
    /**
     * Static so the static nested TypeViewHolder can dismiss it from a row click. It holds the
     * picker popup while open; a row click sets it back to null after dismissing.
     */
    private static PopupWindow popupWindow;

    /**
     * Category chooser for creating entries, built from getCategory(PasswordType.Base, "", …).
     * The chosen category's id and name are passed on as arguments.
     */
    private void showAdd(View v) {
        // pop_type holds the popup layout and pop_type2 the overlay layout. Both must contain
        // typeList, and pop_type2 also needs btnClose and btnBack.
        View contentView = LayoutInflater.from(getContext()).inflate(usePopWindow ? R.layout.pop_type : R.layout.pop_type2, null, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) contentView.findViewById(R.id.typeList);
        recyclerView.setLayoutManager(layoutManager);
        List<PasswordModel> list = new ArrayList<>();
        List<CategoryModel> groups = DataHelper.getInstance().getCategory(DataHelper.PasswordType.Base, "", getContext());
        ModelRecyclerAdapter adapter = new ModelRecyclerAdapter(TypeViewHolder.class, groups);
        adapter.mClickListener = new ModelRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                CategoryModel category = (CategoryModel) o;

                // The active picker is closed before the next fragment starts. In popup mode, the
                // row click has already dismissed popupWindow, and hideMask runs again here.
                if (usePopWindow) {
                    hideMask();
                } else {
                    hideButtons(false);
                }
                Bundle bd = new Bundle();
                bd.putInt("cid", category.intCategoryID);
                bd.putString("name", category.strName);
                BaseFragment fragment;
                // Categories with an id above 3 open AddFragment with pid set to 1; ids of 3 or
                // less open SearchFragment. Both receive the same cid and name.
                if (category.intCategoryID > 3) {
                    fragment = new AddFragment();
                    bd.putInt("pid", 1);
                } else {
                    fragment = new SearchFragment();
                }
                fragment.setArguments(bd);
                startFragment(fragment);
            }
        };
        recyclerView.setAdapter(adapter);

        if (usePopWindow) {

            int count = groups.size();
            // Height is 76 dp per category (64 + 12). For example, 5 categories give 380 dp before
            // dp2px converts it to pixels.
            int nHeight = count * 64 + count * 12;

            popupWindow = new PopupWindow(contentView, QMUIDisplayHelper.dp2px(getContext(), 260), QMUIDisplayHelper.dp2px(getContext(), nHeight), true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    hideMask();
                }
            });
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(R.style.animTranslateFromBottom);
            // The popup is centred in the window that holds v. showMask then dims the activity
            // window, and the dismiss listener undoes that.
            popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            showMask();
        } else {
            View.OnClickListener listen = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideButtons(false);
                }
            };
            // Overlay path: the close button and the backdrop share one listener that plays the
            // slide-out. The backdrop is added to layoutBox before showButtons animates it in.
            btnClose = (AppCompatImageButton) contentView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(listen);
            btnPop = (RelativeLayout) contentView.findViewById(R.id.btnBack);
            btnPop.setOnClickListener(listen);

            layoutBox.addView(btnPop);
            showButtons(false);

        }
    }


    /**
     * Category filter picker for the top-bar button. It works like showAdd with these differences:
     * categories come with counts, and in location mode only Base, Device and Contact are kept. A
     * chosen row relabels btnFilter and goes to the front child's changeFilter, and the animations
     * use the type true variants.
     */
    private void showFliter(View v) {

        View contentView = LayoutInflater.from(getContext()).inflate(usePopWindow ? R.layout.pop_type : R.layout.pop_type2, null, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) contentView.findViewById(R.id.typeList);
        recyclerView.setLayoutManager(layoutManager);
        List<CategoryModel> groups = new ArrayList<>();
        // In list mode every category from getCategoryCount is offered. Otherwise only those three
        // types pass the loop below.
        if (mTabLocation.getVisibility() == View.VISIBLE) {
            groups = DataHelper.getInstance().getCategoryCount(getContext());
        } else {
            for (CategoryModel item : DataHelper.getInstance().getCategoryCount(getContext())) {
                if (item.intCategoryID == DataHelper.PasswordType.Base
                        || item.intCategoryID == DataHelper.PasswordType.Device
                        || (item.intCategoryID == DataHelper.PasswordType.Contact)) {
                    groups.add(item);
                }
            }
        }
        ModelRecyclerAdapter adapter = new ModelRecyclerAdapter(TypeViewHolder.class, groups);
        adapter.mClickListener = new ModelRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                CategoryModel category = (CategoryModel) o;
                btnFilter.setText(category.strName + "\u25bc");
                if (usePopWindow) {
                    hideMask();
                } else {
                    hideButtons(true);
                }
                if (mTabLocation.getVisibility() == View.VISIBLE) {
                    listFragment.changeFilter(category.intCategoryID);
                } else {
                    locationFragment.changeFilter(category.intCategoryID);
                }
            }
        };
        recyclerView.setAdapter(adapter);

        if (usePopWindow) {

            int count = groups.size();
            // Same 76 dp per row as in showAdd; an empty list gives a popup of zero height.
            int nHeight = count * 64 + count * 12;


            popupWindow = new PopupWindow(contentView, QMUIDisplayHelper.dp2px(getContext(), 260), QMUIDisplayHelper.dp2px(getContext(), nHeight), true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    hideMask();
                }
            });
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            // This popup slides in from the top, next to the top-bar button, while showAdd's
            // slides from the bottom.
            popupWindow.setAnimationStyle(R.style.animTranslateFromTop);
            popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

            showMask();
        } else {
            View.OnClickListener listen = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideButtons(true);
                }
            };
            btnClose = (AppCompatImageButton) contentView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(listen);
            btnPop = (RelativeLayout) contentView.findViewById(R.id.btnBack);
            btnPop.setOnClickListener(listen);

            layoutBox.addView(btnPop);
            showButtons(true);
        }
    }

    /**
     * Plays the opening animations of the overlay picker. Type true (filter) slides the list with
     * translate_out2, and type false (add) with translate_in; the close button also rotates.
     * setFillAfter keeps the last frame after the animation ends. A null field is skipped.
     */
    private void showButtons(boolean type) {
        if (recyclerView != null) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), type ? R.anim.translate_out2 : R.anim.translate_in);
            animation.setFillAfter(true);
            recyclerView.setAnimation(animation);
            recyclerView.startAnimation(animation);
        }
        if (btnClose != null) {
            Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
            rotation.setFillAfter(true);
            btnClose.setAnimation(rotation);
            btnClose.startAnimation(rotation);
        }
    }

    /**
     * Reverse of showButtons. Only the list's animation carries outListener, so removing the
     * overlay depends on recyclerView being non-null when this runs.
     */
    private void hideButtons(boolean type) {
        if (recyclerView != null) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), type ? R.anim.translate_in2 : R.anim.translate_out);
            animation.setFillAfter(true);
            animation.setAnimationListener(outListener);
            recyclerView.setAnimation(animation);
            recyclerView.startAnimation(animation);
        }
        if (btnClose != null) {
            Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate2);
            rotation.setFillAfter(true);
            btnClose.setAnimation(rotation);
            btnClose.startAnimation(rotation);
        }

    }

    /**
     * Dims the activity window: its alpha goes to 0.3 and FLAG_DIM_BEHIND is set. hideMask sets
     * alpha back to 1 and clears the flag, and is safe to call more than once.
     */
    private void showMask() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    private void hideMask() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 1f;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    private List<PasswordModel> arrSync = new ArrayList<>();
    private boolean isUpdating = false;
    @Override
    protected boolean canDragBack() {
        return false;
    }


    /**
     * Row holder used by the category lists in both pickers. The annotation names item_type as its
     * row layout.
     */
    @RecyclerItemViewId(R.layout.item_type)
    public static class TypeViewHolder extends ModelRecyclerAdapter.ModelViewHolder<CategoryModel> {
        @BindView(R.id.imgIcon)
        AppCompatImageView imageView;
        @BindView(R.id.lblInfo)
        QMUIFontFitTextView lblInfo;
        @BindView(R.id.lblCount)
        TextView lblCount;

        public TypeViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * item and position hold the last bind, and the click listener reads them.
         */
        public CategoryModel item;
        public int position;

        @Override
        public void convert(CategoryModel item, ModelRecyclerAdapter adapter, Context context, int position) {
            // Stores the item and position for the click listener, shows the name, and passes the
            // icon string, image view and category id to bindSVGImage. The count label is hidden
            // when the count is zero or less.
            this.position = position;
            this.item = item;
            this.lblInfo.setText(this.item.strName);
            bindSVGImage(this.item.strIcon, this.imageView, context,this.item.intCategoryID);
            if (this.item.intCount > 0) {
                this.lblCount.setText(String.valueOf(this.item.intCount));
                this.lblCount.setVisibility(View.VISIBLE);
            } else {
                this.lblCount.setVisibility(View.GONE);
            }
            // A new listener is set on each bind and replaces the one from the row's previous
            // item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing the shared popup first runs its dismiss listener before the row
                    // callback. Setting the field to null keeps a later click from dismissing an
                    // old popup again.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    if (adapter.mClickListener != null) {
                        adapter.mClickListener.onItemClick(item, position);
                    }
                }
            });
        }

        @Override
        public void reset() {

        }


    }


    /**
     * Non-null only between registration in onResume and unregistration in onPause.
     */
    private Receiver receiver;

    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unikey.ReloadWarn refreshes the banner. The only other action the filter admits,
            // Unikey.ReloadPassword, reloads whichever children have been added.
            if (intent.getAction().equals("Unikey.ReloadWarn")){
                checkState();
            }else {
                if (listFragment.isAdded()) {
                    listFragment.initList();
                }
                if (locationFragment.isAdded()) {
                    locationFragment.initList();
                }
            }
        }
    }

        /**
         * Shows the security banner only when payState is not Success and at least 3 entries
         * exist; otherwise the banner is hidden. The score adds 10 for a network connection, 30
         * for a non-empty stored email and 20 for a non-empty stored password. A score above 30
         * picks warning_icon_50 with SafeWarning, and any other score picks warning_icon_10 with
         * SafeWarning2. For example, network plus email gives 40, the first case; an email alone
         * gives exactly 30, the second case.
         */
        public void checkState(){
            List<PasswordModel> arrPasswords = DataHelper.getInstance().getAllPassword(getContext(),"",0,0,false);
            if (DataHelper.getInstance().payState!= DataHelper.PayState.Success
                    && arrPasswords.size()>=3){
                int nScore = 0;
                if (HttpHelper.getInstance().checkNetwork(getContext())){
                    nScore +=10;
                }
                if (DataHelper.getInstance().strEmail!=null
                        && !DataHelper.getInstance().strEmail.isEmpty()){
                    nScore +=30;
                }
                if (DataHelper.getInstance().payState==DataHelper.PayState.Success){
                    nScore +=40;
                }
                if (DataHelper.getInstance().strPassword!=null
                && !DataHelper.getInstance().strPassword.isEmpty()){
                    nScore +=20;
                }
                if (nScore>30){
                    imgIcon.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.warning_icon_50));
                    lblWarn.setText(getResources().getString(R.string.SafeWarning));
                }else {
                    imgIcon.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.warning_icon_10));
                    lblWarn.setText(getResources().getString(R.string.SafeWarning2));
                }
                viewWarn.setVisibility(View.VISIBLE);
                // Tapping the banner opens a new SecurityFragment; each time the banner is shown
                // its listener is set again.
                viewWarn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SecurityFragment fragment = new SecurityFragment();
                        startFragment(fragment);
                    }
                });
            } else {
                viewWarn.setVisibility(View.GONE);
            }
        }

    /**
     * Unselected look: no arrow and white text.
     */
    private void resetButton(Button button) {
        button.setCompoundDrawables(null, null, null, null);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.COLOR_WHITE));
    }

    /**
     * Selected look: an up arrow for ascending, a down arrow for descending, and orange text.
     * setCompoundDrawables draws nothing without bounds, so the bounds are set first from the
     * drawable's intrinsic width and minimum height.
     */
    private void setButtonArrow(Button button, boolean isAsc) {
        Drawable drawableRight = ContextCompat.getDrawable(getContext(), isAsc ? R.drawable.sort_arrowup : R.drawable.sort_arrowdown);
        drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getMinimumHeight());
        button.setCompoundDrawables(null, null, drawableRight, null);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.COLOR_ORANGE));
    }

}
