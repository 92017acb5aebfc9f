/*
 * Adds, shows, edits and deletes one PasswordModel record through a form whose visible rows depend
 * on the record's category id. The form has two modes held in isEdit. In view mode the text fields
 * cannot take focus and touching a row opens a copy/show/zoom popup menu. In edit mode the fields
 * are editable and the Done button writes the form back through DataHelper. A location row opens a
 * map fragment and shows the returned address. A password generator popup can fill the password
 * field whenever the soft keyboard covers the screen while that field has focus.
 */
package ltd.onestep.unikeydefault.fragment

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.PopupMenu
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import java.security.SecureRandom
import java.util.ArrayList

import ltd.onestep.unikeydefault.R
import ltd.onestep.unikeydefault.base.BaseFragment
import ltd.onestep.unikeydefault.base.DataHelper
import ltd.onestep.unikeydefault.base.PasswordModel
import ltd.onestep.unikeydefault.base.QDApplication
import ltd.onestep.unikeydefault.base.ReflectUtils
import ltd.onestep.unikeydefault.view.SuperLinearLayout
import ltd.onestep.unikeydefault.view.TextDrawable

/**
 * The form's setup needs this order: the arguments or model are read first, then the mode is
 * chosen, and the top bar is built last. In view mode, the top-bar button switches the form to
 * edit mode; in edit mode, the same button saves.
 */
class AddFragment : BaseFragment() {

    companion object {
        private val TAG = AddFragment::class.java.simpleName
        /**
         * Request code shared by every startFragmentForResult call for the map picker and by the
         * check in onFragmentResult.
         */
        var REQUEST_MAP_PARMS = 10092
    }
    /**
     * The record on screen; it is null for a new entry until saveClick builds one from the form
     * and the arguments.
     */
    var model: PasswordModel? = null
    /**
     * True means the fields are editable and the right top-bar button saves; false means read-only
     * view mode with popup menus on the rows.
     */
    private var isEdit = true
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBar
    /**
     * Kept up to date by the password field's focus listener, so the keyboard check shows the
     * generator button only while the password is being typed.
     */
    private var isPassFocus = false
    @BindView(R.id.add_root)
    lateinit var add_root: RelativeLayout
    /**
     * Holds the one popup currently shown by either showBigger or showCreate. The popup's own
     * buttons dismiss it through this field, so opening one replaces the reference to the other.
     */
    private var window: PopupWindow? = null
    @BindView(R.id.cellName)
    lateinit var cellName: SuperLinearLayout
    @BindView(R.id.txtName)
    lateinit var txtName: AppCompatEditText
    @BindView(R.id.cellUser)
    lateinit var cellUser: SuperLinearLayout
    @BindView(R.id.txtUser)
    lateinit var txtUser: AppCompatEditText
    @BindView(R.id.cellCard)
    lateinit var cellCard: SuperLinearLayout
    @BindView(R.id.txtCard)
    lateinit var txtCard: AppCompatEditText
    @BindView(R.id.cellCode)
    lateinit var cellCode: SuperLinearLayout
    @BindView(R.id.txtCode)
    lateinit var txtCode: AppCompatEditText
    @BindView(R.id.cellPass)
    lateinit var cellPass: SuperLinearLayout
    @BindView(R.id.txtPass)
    lateinit var txtPass: AppCompatEditText
    @BindView(R.id.cellWeb)
    lateinit var cellWeb: SuperLinearLayout
    @BindView(R.id.txtWeb)
    lateinit var txtWeb: AppCompatEditText
    @BindView(R.id.cellNote)
    lateinit var cellNote: SuperLinearLayout
    @BindView(R.id.txtNote)
    lateinit var txtNote: AppCompatEditText
    @BindView(R.id.cellDelete)
    lateinit var cellDelete: LinearLayout
    @BindView(R.id.cellLocation)
    lateinit var cellLocation: SuperLinearLayout
    @BindView(R.id.txtLocation)
    lateinit var txtLocation: AppCompatTextView
    /**
     * Button that opens the password generator; it is visible only while a keyboard-sized area is
     * covered and the password field has focus, or after a tap on the password field.
     */
    @BindView(R.id.ll_generatePass)
    lateinit var btngeneratePassword: LinearLayout

    /**
     * Coordinates picked on the map during this session. A value of 0.0 means nothing was picked,
     * and saveClick copies them into the model only when both are non-zero.
     */
    private var doubleLatitude: Double = 0.0
    private var doubleLongitude: Double = 0.0
    /**
     * Created in onCreateView with the no-argument Handler constructor, so it is tied to the main
     * thread's looper and its messages update the view safely.
     */
    private lateinit var mHandler: Handler

    private var btnNext: Button? = null

    @BindView(R.id.btnName)       lateinit var btnName: AppCompatTextView
    @BindView(R.id.btnUser)       lateinit var btnUser: AppCompatTextView
    @BindView(R.id.btnCard)       lateinit var btnCard: AppCompatTextView
    @BindView(R.id.btnCode)       lateinit var btnCode: AppCompatTextView
    @BindView(R.id.btnPass)       lateinit var btnPass: AppCompatTextView
    @BindView(R.id.btnWeb)        lateinit var btnWeb: AppCompatTextView
    @BindView(R.id.btnNote)       lateinit var btnNote: AppCompatTextView
    @BindView(R.id.btnLocation)   lateinit var btnLocation: AppCompatTextView
    @BindView(R.id.btnDelete)     lateinit var btnDelete: TextDrawable

    private var rl_generatePasswordView: View? = null

    /**
     * Generator options; showCreate resets them to digits and letters, no symbols, length 6 each
     * time the popup opens.
     */
    private var haveNumber = true
    private var haveLettered = true
    private var haveSymbols = false
    private var intLength = 6
    /**
     * The last string built by createPassword; the generator's Use button copies it into the
     * password field.
     */
    private var strPassword = ""

    /**
     * initList runs before initTopBar because initList sets isEdit, and initTopBar reads isEdit to
     * label the right button Edit or Done.
     */
    override fun onCreateView(): View {
        val root = LayoutInflater.from(context).inflate(R.layout.fragment_add, null) as RelativeLayout
        ButterKnife.bind(this, root)
        initHandler()
        initList()
        initTopBar()
        return root
    }

    /**
     * Any message whose what is 999 and which carries a non-null object has that object cast to
     * String and shown as the location text. Messages with any other what are ignored.
     */
    private fun initHandler() {
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                if (msg?.what == 999) {
                    if (msg.obj != null) {
                        txtLocation.text = msg.obj as String
                    }
                }
            }
        }
    }

    @SuppressLint("ResourceType")
    private fun initTopBar() {
        // Reads the back-arrow drawable resource from the QMUITopBar style. If the style does not
        // set it, the default passed as the second argument is used.
        val drawableID = context!!.obtainStyledAttributes(null,
                R.styleable.QMUITopBar,
                R.attr.QMUITopBarStyle, 0)
                .getResourceId(R.styleable.QMUITopBar_qmui_topbar_left_back_drawable_id, R.id.qmui_topbar_item_left_back)
        val drawable = ContextCompat.getDrawable(context!!, drawableID)
        // setCompoundDrawables draws nothing for a drawable with empty bounds, so the bounds are
        // set first: width is the intrinsic width and height is the minimum height.
        drawable!!.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.minimumHeight)
        val btnBack = mTopBar.addLeftTextButton(R.string.Back, R.id.btnBack)
        btnBack.setCompoundDrawables(drawable, null, null, null)
        btnBack.setBackgroundColor(ContextCompat.getColor(context!!, R.color.COLOR_TRANSPARENT))
        btnBack.setTextColor(ContextCompat.getColorStateList(context!!, R.color.bar_color))
        btnBack.setOnClickListener { popBackStack() }
        btnNext = mTopBar.addRightTextButton(R.string.Done, R.id.btnDone)
        // isEdit is already final here; initList turns it false for an existing record, so an
        // existing record opens with an Edit button.
        if (!isEdit) btnNext!!.text = resources.getText(R.string.Edit)
        btnNext!!.setTextColor(ContextCompat.getColorStateList(context!!, R.color.bar_color))
        btnNext!!.setOnClickListener { saveClick() }

    }

    /**
     * In edit mode this method copies the form into the model and saves it; in view mode it only
     * switches the form into edit mode.
     */
    private fun saveClick() {
        if (isEdit) {
            var cid = 0
            var isNew = false
            // For an existing record, the category comes from the model, and the name and password
            // are overwritten in place on the same object.
            if (model != null) {
                cid = model!!.intCategoryID
                model!!.strName = getTextString(txtName)
                model!!.strPassword = getTextString(txtPass)
            } else {
                isNew = true
                cid = this.arguments!!.getInt("cid")
                val strName = getTextString(txtName)
                val strPass = getTextString(txtPass)
                // A new record starts with an empty id string and takes its category and provider
                // from the "cid" and "pid" arguments. The arguments must therefore be present when
                // model is null.
                model = PasswordModel("", strName, strPass, cid)
                model!!.intProviderID = this.arguments!!.getInt("pid")
            }
            model!!.strNote = getTextString(txtNote)
            // Each category reuses the generic fields differently, so this mapping must match the
            // labels that initList set for the same category. License and Note records only get
            // the name, password and note written above.
            if (cid == DataHelper.PasswordType.Login) {
                model!!.strUserName = getTextString(txtUser)
                model!!.strWebsite = getTextString(txtWeb)
            } else if (cid == DataHelper.PasswordType.Device) {
                model!!.strUserName = getTextString(txtUser)
                // A record's existing coordinates are kept unless a point was picked on the map in
                // this session. A pick at exactly 0.0 on either axis counts as no pick.
                if (doubleLatitude != 0.0 && doubleLongitude != 0.0) {
                    model!!.doubleLongitude = doubleLongitude
                    model!!.doubleLatitude = doubleLatitude
                }
            } else if (cid == DataHelper.PasswordType.Bank) {
                model!!.strCard = getTextString(txtCard)
                // In the Bank layout, the user row is relabelled Expiration Date, so the
                // expiration date is read from txtUser.
                model!!.strExpirationDate = getTextString(txtUser)
                model!!.strCode = getTextString(txtCode)
            } else if (cid == DataHelper.PasswordType.Contact) {
                // For Contact records, the card row holds the phone number (phone input type) and
                // the user row holds the email.
                model!!.strPhone = getTextString(txtCard)
                model!!.strEmail = getTextString(txtUser)
                if (doubleLatitude != 0.0 && doubleLongitude != 0.0) {
                    model!!.doubleLongitude = doubleLongitude
                    model!!.doubleLatitude = doubleLatitude
                }
            } else if (cid == DataHelper.PasswordType.Website) {
                model!!.strWebsite = getTextString(txtWeb)
            }
            val app = QDApplication.getInstance()
            val isValid: Boolean
            // The state tells DataHelper and the sync queue whether this was an insert or an
            // update.
            if (isNew) {
                model!!.intState = DataHelper.PasswordStateType.Add
                isValid = DataHelper.getInstance().addPassword(context, model)
            } else {
                model!!.intState = DataHelper.PasswordStateType.Edit
                isValid = DataHelper.getInstance().editPassword(context, model)
            }
            if (isValid) {
                // The saved model is queued for sync only when DataHelper reports that sync is
                // needed; the form then closes.
                if (DataHelper.getInstance().needSync()) {
                    app.addSync(model)
                }
                popBackStack()
            } else {
                // On failure the fragment stays open, so the entered values remain on screen; a
                // new entry is dropped again, so the next Done adds it instead of editing it.
                if (isNew) model = null
                showMessage(getString(R.string.An_error))
            }
        } else {
            // Entering edit mode: the button becomes Done, the rows are disabled so their popup
            // menus stop, and the fields become focusable again.
            btnNext!!.setText(R.string.Done)
            isEdit = true
            noticeTouchable()
            // After this, the click listeners installed by bindClick see a focusable view and open
            // the keyboard instead of forwarding to the row.
            clearClick(txtName)
            clearClick(txtCard)
            clearClick(txtUser)
            clearClick(txtPass)
            clearClick(txtWeb)
            clearClick(txtCode)
            clearClick(txtNote)
            // The delete row only appears in edit mode; for an existing record it asks for
            // confirmation before deleting.
            cellDelete.visibility = View.VISIBLE
            cellDelete.setOnClickListener { confirmDelete() }
        }
    }

    /**
     * With no model, the dialog only asks whether to give up the new entry and leaves without
     * saving. With a model, the dialog confirms deletion of the named record.
     */
    private fun confirmDelete() {
        if (model == null) {
            QMUIDialog.MessageDialogBuilder(activity)
                    .setMessage(R.string.Give_Up)
                    .setCancelable(true)
                    .addAction(R.string.Cancel) { dialog, index -> dialog.dismiss() }
                    .addAction(R.string.OK) { dialog, index ->
                        dialog.dismiss()
                        popBackStack()
                    }
                    .create().show()
        } else {
            // The warning text's %s placeholder is filled by plain string replacement, so a text
            // with no %s is shown unchanged.
            val txt = getString(R.string.Delete_Warning).replace("%s", model!!.strName)
            QMUIDialog.MessageDialogBuilder(activity)
                    .setMessage(txt)
                    .setCancelable(true)
                    .addAction(R.string.Cancel) { dialog, index -> dialog.dismiss() }
                    .addAction(R.string.OK) { dialog, index ->
                        dialog.dismiss()
                        val app = QDApplication.getInstance()
                        // The Delete state is set before the call so that the same object, if
                        // queued for sync, carries the deletion.
                        model!!.intState = DataHelper.PasswordStateType.Delete
                        val isValid = DataHelper.getInstance().deletePassword(context, model)
                        if (isValid) {
                            if (DataHelper.getInstance().needSync()) {
                                app.addSync(model)
                            }
                        } else {
                            showMessage(getString(R.string.An_error))
                        }
                        // The form closes after OK even when the delete failed; in that case the
                        // error message is shown first.
                        popBackStack()
                    }
                    .create().show()
        }
    }

    /**
     * Null or empty values are skipped, so the field keeps whatever text or hint it already has.
     */
    private fun setValue(txtField: EditText?, strValue: String?) {
        if (strValue != null && strValue.isNotEmpty()) {
            txtField!!.setText(strValue)
        }
    }

    /**
     * Sets up the form: it shows the rows for the category, fills them from the model, installs
     * the row touch menus and keyboard hooks, then picks the mode.
     */
    private fun initList() {
        var cid = 0
        var strName: String? = ""
        val args = this.arguments
        // Arguments take priority; when they are present, the category and prefilled name come
        // from them even if a model was also set.
        if (args != null) {
            cid = args.getInt("cid")
            strName = args.getString("name")
        } else {
            // With neither arguments nor a model there is no category, so nothing is set up and
            // the form keeps its default edit mode.
            if (model == null) return
            cid = model!!.intCategoryID
            strName = model!!.strName
        }
        // A field shown here is saved only if that category's branch in saveClick writes it.
        when (cid) {
            DataHelper.PasswordType.Login -> {
                cellUser.visibility = View.VISIBLE
                cellPass.visibility = View.VISIBLE
                cellWeb.visibility = View.VISIBLE
                if (model != null) {
                    setValue(txtName, model!!.strName)
                    // The forward-focus chain is set only when filling from a model. Each category
                    // defines its own order so the keyboard's next action follows the visible
                    // rows.
                    txtName.nextFocusForwardId = R.id.txtUser
                    setValue(txtUser, model!!.strUserName)
                    txtUser.nextFocusForwardId = R.id.txtPass
                    setValue(txtPass, model!!.strPassword)
                    txtPass.nextFocusForwardId = R.id.txtWeb
                    setValue(txtWeb, model!!.strWebsite)
                    txtWeb.nextFocusForwardId = R.id.txtNote
                    setValue(txtNote, model!!.strNote)
                }
            }
            DataHelper.PasswordType.Device -> {
                cellUser.visibility = View.VISIBLE
                cellPass.visibility = View.VISIBLE
                cellLocation.visibility = View.VISIBLE
                btnName.text = resources.getString(R.string.Device_Name)
                if (model != null) {
                    setValue(txtName, model!!.strName)
                    txtName.nextFocusForwardId = R.id.txtPass
                    setValue(txtPass, model!!.strPassword)
                    txtPass.nextFocusForwardId = R.id.txtUser
                    setValue(txtUser, model!!.strUserName)
                    txtUser.nextFocusForwardId = R.id.txtNote
                    setValue(txtNote, model!!.strNote)

                    // ReflectUtils.getAddress is given the stored coordinates with mHandler. The
                    // handler shows any String sent back with what 999 in the location row.
                    ReflectUtils.getAddress(mHandler, model!!.doubleLatitude, model!!.doubleLongitude)
                }
            }
            DataHelper.PasswordType.Bank -> {
                cellCard.visibility = View.VISIBLE
                cellUser.visibility = View.VISIBLE
                cellPass.visibility = View.VISIBLE
                cellCode.visibility = View.VISIBLE
                btnName.text = resources.getString(R.string.Bank)
                // The Bank form reuses the name row for the bank and the user row for the
                // expiration date; saveClick reads them back the same way.
                btnUser.text = resources.getString(R.string.Expiration_Date)
                if (model != null) {
                    setValue(txtName, model!!.strName)
                    txtName.nextFocusForwardId = R.id.txtPass
                    setValue(txtPass, model!!.strPassword)
                    txtPass.nextFocusForwardId = R.id.txtCard
                    setValue(txtCard, model!!.strCard)
                    txtCard.nextFocusForwardId = R.id.txtUser
                    setValue(txtUser, model!!.strExpirationDate)
                    txtUser.nextFocusForwardId = R.id.txtCode
                    setValue(txtCode, model!!.strCode)
                    txtCode.nextFocusForwardId = R.id.txtNote
                    setValue(txtNote, model!!.strNote)
                }
            }
            DataHelper.PasswordType.License -> {
                cellPass.visibility = View.VISIBLE
                btnName.text = resources.getString(R.string.Name)
                // License records keep the serial number in the password field, under a Serial
                // Number label.
                btnPass.text = resources.getString(R.string.Serial_Number)
                if (model != null) {
                    setValue(txtName, model!!.strName)
                    txtName.nextFocusForwardId = R.id.txtPass
                    setValue(txtPass, model!!.strPassword)
                    txtPass.nextFocusForwardId = R.id.txtNote
                    setValue(txtNote, model!!.strNote)
                }
            }
            DataHelper.PasswordType.Contact -> {
                cellCard.visibility = View.VISIBLE
                cellUser.visibility = View.VISIBLE
                cellLocation.visibility = View.VISIBLE

                this.btnCard.setText(this.resources.getString(R.string.Phone))
                // The phone input type changes the keyboard for the reused card field; the user
                // field gets an email-address input type.
                this.txtCard.inputType = InputType.TYPE_CLASS_PHONE

                this.btnUser.setText(this.resources.getString(R.string.Email))
                this.txtUser.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                if (model != null) {
                    setValue(txtName, model!!.strName)
                    txtName.nextFocusForwardId = R.id.txtCard
                    setValue(txtCard, model!!.strPhone)
                    txtCard.nextFocusForwardId = R.id.txtUser
                    setValue(txtUser, model!!.strEmail)
                    txtUser.nextFocusForwardId = R.id.txtNote
                    setValue(txtNote, model!!.strNote)
                    ReflectUtils.getAddress(mHandler, model!!.doubleLatitude, model!!.doubleLongitude)
                }
            }
            DataHelper.PasswordType.Website -> {
                cellWeb.visibility = View.VISIBLE
                if (model != null) {
                    setValue(txtName, model!!.strName)
                    txtName.nextFocusForwardId = R.id.txtWeb
                    setValue(txtWeb, model!!.strWebsite)
                    txtWeb.nextFocusForwardId = R.id.txtNote
                    setValue(txtNote, model!!.strNote)
                }
            }
            DataHelper.PasswordType.Note -> {
                if (model != null) {
                    setValue(txtName, model!!.strName)
                    txtName.nextFocusForwardId = R.id.txtNote
                    setValue(txtNote, model!!.strNote)
                }
            }
        }
        // Android delivers touch events to an OnTouchListener only while the view is enabled.
        // noticeTouchable enables the rows only in view mode, but this branch also tests isEdit
        // because the location row is never disabled there.
        if (cellLocation.visibility == View.VISIBLE) {
            cellLocation.setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // In edit mode, a touch opens the map picker, seeded with the saved
                    // coordinates when a model exists. Without location permission nothing opens
                    // here, and onRequestPermissionsResult opens the map once permission is
                    // granted.
                    if (isEdit) {
                        if (LocationFragment.checkLocalPermission(context, activity)) {
                            val fragment = ReflectUtils.getMapFragment()
                            if (model != null) {
                                fragment.mLat = model!!.doubleLatitude
                                fragment.mLng = model!!.doubleLongitude
                            }
                            startFragmentForResult(fragment, REQUEST_MAP_PARMS)
                        }
                    } else {
                        // In view mode, the location menu only appears when an address has been
                        // resolved into the label.
                        val strText = txtLocation.text
                        if (strText == null || strText.isEmpty()) {
                        } else {
                            showLocationPop(view, event, R.menu.menu_other, txtLocation)
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so the row's normal touch handling
                // still runs after the menu opens.
                false
            }
        }
        // Each row below follows the same rule: only ACTION_DOWN counts, an empty field shows no
        // menu, and otherwise a menu opens at the touch point for that field.
        if (cellUser.visibility == View.VISIBLE) {
            cellUser.setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    val strText = txtUser.text
                    if (strText == null || strText.isEmpty()) {
                    } else {
                        showNewPop(view, event, R.menu.menu_other, txtUser)
                    }
                }
                false
            }
        }
        if (cellCard.visibility == View.VISIBLE) {
            cellCard.setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    val strText = txtCard.text
                    if (strText == null || strText.isEmpty()) {
                    } else {
                        showNewPop(view, event, R.menu.menu_other, txtCard)
                    }
                }
                false
            }
        }
        if (cellPass.visibility == View.VISIBLE) {
            cellPass.setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    val strText = txtPass.text
                    if (strText == null || strText.isEmpty()) {
                    } else {
                        // The menu offered depends on the input type. After a Show action has set
                        // the visible-password variation, the menu with the hide option is shown;
                        // otherwise the one with the show option is shown.
                        if (txtPass.inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                            showNewPop(view, event, R.menu.menu_password_show, txtPass)
                        } else {
                            showNewPop(view, event, R.menu.menu_password, txtPass)
                        }
                    }
                }
                false
            }
        }
        if (cellCode.visibility == View.VISIBLE) {
            cellCode.setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    val strText = txtCode.text
                    if (strText == null || strText.isEmpty()) {
                    } else {
                        showNewPop(view, event, R.menu.menu_other, txtCode)
                    }
                }
                false
            }
        }
        if (cellNote.visibility == View.VISIBLE) {
            cellNote.setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    val strText = txtNote.text
                    if (strText == null || strText.isEmpty()) {
                    } else {
                        showNewPop(view, event, R.menu.menu_other, txtNote)
                    }
                }
                false
            }
        }

        if (cellName.visibility == View.VISIBLE) {
            cellName.setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    val strText = txtName.text
                    if (strText == null || strText.isEmpty()) {
                    } else {
                        showNewPop(view, event, R.menu.menu_other, txtName)
                    }
                }
                false
            }
        }
        if (cellWeb.visibility == View.VISIBLE) {
            cellWeb.setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    val strURL = txtWeb.text
                    if (strURL == null || strURL.isEmpty()) {
                    } else {
                        showNewPop(view, event, R.menu.menu_page, txtWeb)
                    }
                }
                false
            }
        }
        // Pressing the Done key on the note field closes the keyboard and, in edit mode only,
        // saves as if Done in the top bar were tapped. Returning false lets the editor continue
        // its default handling.
        txtNote.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0)
                }
                if (isEdit) saveClick()
            }
            false
        }

        // The focus flag is read by showAViewOverKeyBoard; without it, the generator button could
        // appear for any focused field.
        txtPass.setOnFocusChangeListener { view, focus ->
            isPassFocus = focus
        }

        // Runs on every layout pass of the root, including the resize caused by the keyboard
        // opening or closing. The keyboard check is made only while the password field has focus.
        add_root.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                if(txtPass.isFocused){
                    getKeyBoardHeight()
                }
            }
        })
        // The generator is anchored to the password row, and the keyboard is hidden so it does not
        // cover the centred popup.
        btngeneratePassword.setOnClickListener{
            showCreate(cellPass)
            hideKeyBoard()
            btngeneratePassword.setVisibility(View.GONE)
        }
        // A name passed in the arguments pre-fills the name field, overwriting any name set from
        // the model above.
        if (strName != null && strName.isNotEmpty()) {
            txtName.setText(strName)
        }
        // An existing model, or arguments with more than three keys, opens the form in view mode
        // with non-focusable fields. Anything else is a fresh entry in edit mode, where the delete
        // row offers to give up.
        if ((args != null && args.size() > 3) || model != null) {
            isEdit = false
            bindClick(txtName, cellName)
            bindClick(txtUser, cellUser)
            bindClick(txtWeb, cellWeb)
            bindClick(txtCard, cellCard)
            bindClick(txtCode, cellCode)
            bindClick(txtPass, cellPass)
            bindClick(txtNote, cellNote)
        } else {
            isEdit = true
            cellDelete.visibility = View.VISIBLE
            cellDelete.setOnClickListener { confirmDelete() }
        }
        // This applies the chosen mode to the row enabled state, cursor visibility and password
        // masking.
        noticeTouchable()
    }

    /**
     * The keyboard height is estimated as the root view's height minus the bottom of the visible
     * frame. For example, a 1920 px root with its visible frame ending at 1100 px gives 820 px.
     */
    private fun getKeyBoardHeight() {
        //获取当前界面可视部分
        val r = Rect()
        activity!!.window.decorView.getWindowVisibleDisplayFrame(r)
        //获取屏幕的高度
        val screenHeight = activity!!.getWindow().getDecorView().getRootView().getHeight()
        //高度之差
        val heightDifference = screenHeight - r.bottom
        Log.i("Keyboard Size", "软键盘高度为: " + heightDifference)
        showAViewOverKeyBoard(heightDifference)
    }

    /**
     * The area counts as a keyboard when it is over a quarter of the root height. With a 1920 px
     * root the limit is 480 px, so an 820 px difference while the password has focus shows the
     * generator button.
     */
    private  fun showAViewOverKeyBoard(heightDifference :Int) {
        if (heightDifference > activity!!.getWindow().getDecorView().getRootView().height / 4&&isPassFocus) {
            // more than a quarter of the screen is covered, probably a keyboard
            btngeneratePassword!!.setVisibility(View.VISIBLE)
        } else {
           btngeneratePassword!!.setVisibility(View.GONE)
        }
    }

    /**
     * The rows are enabled only in view mode, which is what lets their touch menus fire; in edit
     * mode, taps reach the text fields instead.
     */
    private fun noticeTouchable() {
        cellUser.isEnabled = !isEdit
        cellCard.isEnabled = !isEdit
        cellCode.isEnabled = !isEdit
        cellName.isEnabled = !isEdit
        cellNote.isEnabled = !isEdit
        cellPass.isEnabled = !isEdit
        cellWeb.isEnabled = !isEdit
        // The cursor is shown only in edit mode, so read-only fields do not look editable.
        val cursor = isEdit
        txtUser.isCursorVisible = cursor
        txtCard.isCursorVisible = cursor
        txtCode.isCursorVisible = cursor
        txtName.isCursorVisible = cursor
        txtNote.isCursorVisible = cursor
        txtPass.isCursorVisible = cursor
        txtWeb.isCursorVisible = cursor
        // In view mode the password is masked. In edit mode HideReturnsTransformationMethod is
        // used, which leaves the characters readable while typing.
        if (!isEdit) {
            txtPass.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            txtPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
    }

    /**
     * Once location permission is granted, the map picker opens without starting coordinates. A
     * denied or empty result does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LocationFragment.LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startFragmentForResult(ReflectUtils.getMapFragment(), REQUEST_MAP_PARMS)
            }
        }
    }

    /**
     * This only makes the field focusable; the click listener from bindClick then opens the
     * keyboard.
     */
    private fun clearClick(txtField: EditText) {
        txtField.isFocusable = true
    }

    /**
     * In view mode a field cannot take focus, so its click is forwarded to its row. The same
     * listener stays installed after clearClick and then follows the focusable branch.
     */
    private fun bindClick(txtField: EditText, cellLayout: LinearLayout) {
        txtField.isFocusable = false
        // The branch is decided at click time from isFocusable, so one listener serves both modes
        // without being replaced.
        txtField.setOnClickListener { view ->
            if (view.isFocusable) {
                showKeyBoard(txtField!!)
                if(view.id == R.id.txtPass){
                    btngeneratePassword.setVisibility(View.VISIBLE)
                }
            } else {
                cellLayout.callOnClick()
            }
        }
    }

    /**
     * Handles the map picker result. A null intent is ignored, and a missing lat or lng extra
     * reads as 0.0, which saveClick treats as no pick.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_MAP_PARMS) {
            if (data == null) {
                return
            }
            // An existing model gets the coordinates at once. The fields below also keep them so
            // that saveClick can write them to a new model.
            if (model != null) {
                model!!.doubleLatitude = data.getDoubleExtra("lat", 0.0)
                model!!.doubleLongitude = data.getDoubleExtra("lng", 0.0)
            }
            doubleLatitude =  data.getDoubleExtra("lat", 0.0);
            doubleLongitude =  data.getDoubleExtra("lng", 0.0);
            Toast.makeText(context,context!!.getResources().getString(R.string.getAddressError),Toast.LENGTH_SHORT)
            // The picked point is sent to ReflectUtils.getAddress with mHandler, so a reply with
            // what 999 replaces the location label.
            ReflectUtils.getAddress(mHandler, doubleLatitude, doubleLongitude)
        }
    }

    /**
     * Pairs one color resource id with one character of text. createPassword uses it for its pool
     * and chosen characters, and showBigger uses it for the password's characters.
     */
    inner class AttributedString {
        var intColor: Int = 0
        var strChar: String = ""

        constructor(intColor: Int, strChar: String) {
            this.intColor = intColor
            this.strChar = strChar
        }
    }

    /**
     * Shows the password enlarged in a centred 300 dp square popup, with each character colored by
     * its class; tapping the text closes it.
     */
    private fun showBigger(ancher: View) {
        // The text is trimmed before it is split into characters, so the color list indices line
        // up with the SpannableString built from the same trimmed text.
        val strText = txtPass.text!!.trim().toString()

        val charText = strText.toCharArray()

        val listColor: ArrayList<AttributedString> = ArrayList()
        for (index in charText.indices) {
            val ch: Char = charText[index]
            // 'A' up to but not including '[' covers A to Z, and 'a' up to but not including '{'
            // covers a to z.
            if (ch >= 'A' && ch < '['){
                val strAttr = String.format("%c", charText[index])
                listColor.add(AttributedString(R.color.COLOR_UPPER, strAttr))
            } else if (ch >= 'a' && ch < '{'){
                val strAttr = String.format("%c", charText[index])
                listColor.add(AttributedString(R.color.COLOR_LOWER, strAttr))
            } else if ((ch >= ':' && ch < 'A') || (ch >= '!' && ch < '/')) {
                val strAttr = String.format("%c", charText[index])
                listColor.add(AttributedString(R.color.COLOR_SYMBOLS, strAttr))
            } else {
                val strAttr = String.format("%c", charText[index])
                listColor.add(AttributedString(R.color.COLOR_NUMBER, strAttr))
            }
        }

        val root = LayoutInflater.from(context).inflate(R.layout.pop_bigger, null, false)

        val lblPassword = root.findViewById<TextView>(R.id.lblPassword)
        TextViewCompat.setAutoSizeTextTypeWithDefaults(lblPassword, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        lblPassword.setOnClickListener{ window?.dismiss() }

        // Span i covers exactly character i, so the spans follow the order in which characters
        // were added to listColor.
        val builder = SpannableString(strText)
        var index = 0
        listColor.forEach{ it ->
            val color = ContextCompat.getColor(context!!, it.intColor)
            val spanForeground = ForegroundColorSpan(color)
            builder.setSpan(spanForeground, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index++
        }
        lblPassword.text = builder
        val intWidth = QMUIDisplayHelper.dp2px(context!!, 300)
        val intHeight = QMUIDisplayHelper.dp2px(context!!, 300)
        window = PopupWindow(root, intWidth, intHeight, true)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setOutsideTouchable(true)
        window!!.setTouchable(true)
        window!!.setAnimationStyle(R.style.animTranslateFade)
        window!!.showAtLocation(ancher, Gravity.CENTER, 0, 0)
    }

    @SuppressLint("StringFormatInvalid")
    private fun showCreate(ancher: View) {
        val root = LayoutInflater.from(context).inflate(R.layout.pop_create, null, false)
        val btnUse = root.findViewById<Button>(R.id.btnUse)
        val btnCreate = root.findViewById<AppCompatImageView>(R.id.btnCreate)
        val seekLength = root.findViewById<SeekBar>(R.id.seekBar)
        val lblLength = root.findViewById<TextView>(R.id.lblLength)
        val lblPassword = root.findViewById<TextView>(R.id.lblPassword)
        val switchNumber = root.findViewById<Switch>(R.id.switchNumber)
        val switchLettered = root.findViewById<Switch>(R.id.switchLettered)
        val switchSymbols = root.findViewById<Switch>(R.id.switchSymbols)

        TextViewCompat.setAutoSizeTextTypeWithDefaults(lblLength, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        TextViewCompat.setAutoSizeTextTypeWithDefaults(lblPassword, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)

        haveNumber = true
        haveLettered = true
        haveSymbols = false
        intLength = 6
        // The slider range 0 to 100 maps onto lengths 4 to 32. The starting length 6 gives (6 - 4)
        // / 28 * 100 = 7.14, which is truncated to progress 7.
        seekLength.progress = ((intLength - 4) / 28f * 100).toInt()
        val strLength = String.format(resources.getString(R.string.Length), intLength)
        lblLength.setText(strLength)
        switchNumber.isChecked = haveNumber
        switchLettered.isChecked = haveLettered
        switchSymbols.isChecked = haveSymbols
        createPassword(lblPassword)
        // strPassword holds the last generated string, so Use always inserts exactly what the
        // label currently shows.
        btnUse.setOnClickListener {
            txtPass.setText(strPassword)
            window!!.dismiss()
        }
        seekLength.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The length is progress / 100 * 28, truncated, plus 4. For example, progress 50
                // gives 14 + 4 = 18, and progress 100 gives 32.
                intLength =  (progress / 100f * (32 - 4)).toInt() + 4
                val strLength = String.format(resources.getString(R.string.Length), intLength)
                lblLength.setText(strLength)
                createPassword(lblPassword)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        btnCreate.setOnClickListener { createPassword(lblPassword) }
        switchNumber.setOnCheckedChangeListener { compoundButton, isChecked ->
            haveNumber = isChecked
            createPassword(lblPassword)
        }
        switchLettered.setOnCheckedChangeListener { compoundButton, isChecked ->
            haveLettered = isChecked
            createPassword(lblPassword)
        }
        switchSymbols.setOnCheckedChangeListener { compoundButton, isChecked ->
            haveSymbols = isChecked
            createPassword(lblPassword)
        }
        // The 280 by 400 dp popup is stored in the shared window field, which the Use button
        // dismisses.
        val intWidth = QMUIDisplayHelper.dp2px(context!!, 280)
        val intHeight = QMUIDisplayHelper.dp2px(context!!, 400)
        window = PopupWindow(root, intWidth, intHeight, true)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setOutsideTouchable(true)
        window!!.setTouchable(true)
        window!!.setAnimationStyle(R.style.animTranslateFade)
        window!!.showAtLocation(ancher, Gravity.CENTER, 0, 0)
    }

    @SuppressLint("DefaultLocale")
    private fun createPassword(textView: TextView) {
        // Reset on every call so that a new password never adds onto the previous one.
        strPassword = ""
        val listChar = ArrayList<AttributedString>()
        // Digits are added once on their own and once more with letters and with symbols, which
        // raises their weight. Digits with letters give 10 + 52 + 10 = 72 entries, 20 of them
        // digits. All three switches give 72 + 7 + 14 + 10 = 103 entries.
        if (haveNumber) {
            (0..9).forEach{  it ->
                val strAttr = String.format("%d", it)
                listChar.add(AttributedString(R.color.COLOR_NUMBER, strAttr))
            }
        }
        if (haveLettered) {
            ('A'..'Z').forEach{  it ->
                val strAttr = String.format("%c", it)
                listChar.add(AttributedString(R.color.COLOR_UPPER, strAttr))
            }
            ('a'..'z').forEach{  it ->
                val strAttr = String.format("%c", it)
                listChar.add(AttributedString(R.color.COLOR_LOWER, strAttr))
            }
            if (haveNumber) {
                (0..9).forEach{  it ->
                    val strAttr = String.format("%d", it)
                    listChar.add(AttributedString(R.color.COLOR_NUMBER, strAttr))
                }
            }
        }
        // The symbol ranges are ':' to '@' (7 characters) and '!' to '.' (14 characters).
        if (haveSymbols) {
            (':'..'@').forEach{  it ->
                val strAttr = String.format("%c", it)
                listChar.add(AttributedString(R.color.COLOR_SYMBOLS, strAttr))
            }
            ('!'..'.').forEach{  it ->
                val strAttr = String.format("%c", it)
                listChar.add(AttributedString(R.color.COLOR_SYMBOLS, strAttr))
            }
            if (haveNumber) {
                (0..9).forEach{  it ->
                    val strAttr = String.format("%d", it)
                    listChar.add(AttributedString(R.color.COLOR_NUMBER, strAttr))
                }
            }
        }

        val listRandom: ArrayList<AttributedString> = ArrayList()
        // With all switches off, the pool is empty, so the password and the label stay empty
        // instead of indexing an empty list.
        if (listChar.size > 0) {
            for (index in 0 until intLength) {
                // A new SecureRandom is created for each character; nextInt(size) returns an index
                // from 0 to size - 1.
                val item = listChar[SecureRandom().nextInt(listChar.size)]
                listRandom.add(item)
                strPassword += item.strChar
            }
        }
        // Each pool entry is one character, so entry i of listRandom colors position i of the
        // password.
        val builder = SpannableString(strPassword)
        var index = 0
        listRandom.forEach{ it ->
            val color = ContextCompat.getColor(context!!, it.intColor)
            val spanForeground = ForegroundColorSpan(color)
            builder.setSpan(spanForeground, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index++
        }
        textView.setText(builder)
    }

    /**
     * A popup menu for a field, shown at the menu's default position. Copy puts the trimmed text
     * on the clipboard and records a use through DataHelper; Show and Hide change the field's
     * input type; Page opens the website; Zoom enlarges the text.
     */
    private fun showPop(view: View, id: Int, actionView: EditText) {
        val popupMenu = PopupMenu(context!!, view)
        popupMenu.menuInflater.inflate(id, popupMenu.menu)
        popupMenu.show()
        popupMenu.setOnMenuItemClickListener{ item ->
            if (item.itemId == R.id.menuCopy) {
                val cmb = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val strAction = actionView.text.toString().trim()
                val clipData = ClipData.newPlainText("public.text", strAction)
                cmb.setPrimaryClip(clipData)
                if (model != null) {
                    DataHelper.getInstance().usePassword(context, model!!.strID,
                            model!!.intCategoryID)
                }
                return@setOnMenuItemClickListener true
            } else if (item.itemId == R.id.menuShow) {
                actionView.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else if (item.itemId == R.id.menuHide) {
                actionView.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD +
                        InputType.TYPE_CLASS_TEXT
            } else if (item.itemId == R.id.menuPage) {
                val text = txtWeb.text.toString()
                if (!text.isBlank()) {
                    val strURL = txtWeb.text
                    if (strURL == null || strURL.isEmpty()) {
                    } else {
                        val web = WebFragment()
                        web.strUrl = txtWeb.text.toString()
                        startFragment(web)
                    }
                }
                return@setOnMenuItemClickListener true
            } else if (item.itemId == R.id.menuZoom) {
                showBigger(view)
            }
            return@setOnMenuItemClickListener true
        }
        popupMenu.setOnDismissListener { }
    }

    /**
     * Like showPop, but ReflectUtils.showPosionPop places the menu using the touch event. Copy
     * here also shows a confirmation toast and raises the open model's use count.
     */
    private fun showNewPop(view: View, mv: MotionEvent, id: Int, actionView: EditText) {
        val popupMenu = PopupMenu(context!!, view)
        popupMenu.menuInflater.inflate(id, popupMenu.menu)
        ReflectUtils.showPosionPop(view, mv, popupMenu)

        // Every branch returns true, so each menu click counts as handled.
        popupMenu.setOnMenuItemClickListener{ item ->
            if (item.itemId == R.id.menuCopy) {
                val cmb = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clipboard gets the trimmed field text, so leading and trailing spaces are
                // never copied.
                val strAction = actionView.text.toString().trim()
                val clipData = ClipData.newPlainText("public.text", strAction)
                cmb.setPrimaryClip(clipData)
                Toast.makeText(activity!!,
                        resources.getString(R.string.CopySuccess),
                        Toast.LENGTH_SHORT).show()
                if (model != null) {
                    DataHelper.getInstance().usePassword(context, model!!.strID,
                            model!!.intCategoryID)
                    // The open model also counts the use, so a later Done does not write the old count back.
                    model!!.intUseCount += 1
                }
                return@setOnMenuItemClickListener true
            } else if (item.itemId == R.id.menuShow) {
                // Setting the visible-password variation here is what makes the password row offer
                // the hide menu on its next touch.
                actionView.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else if (item.itemId == R.id.menuHide) {
                // The two flags occupy different bits, so adding them gives the same value as
                // or-ing them: a masked text password.
                actionView.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD +
                        InputType.TYPE_CLASS_TEXT
            } else if (item.itemId == R.id.menuPage) {
                // Only a non-blank website opens the web page; the page is always built from
                // txtWeb, whichever field opened the menu.
                val text = txtWeb.text.toString()
                if (!text.isBlank()) {
                    val strURL = txtWeb.text
                    if (strURL == null || strURL.isEmpty()) {

                    } else {
                        val web = WebFragment()
                        web.strUrl = txtWeb.text.toString()
                        startFragment(web)
                    }
                }
                return@setOnMenuItemClickListener true
            } else if (item.itemId == R.id.menuZoom) {
                showBigger(view)
            }
            true
        }
        popupMenu.setOnDismissListener { }
    }

    /**
     * The location menu offers only Copy. It copies the resolved address text, records a use when
     * a model exists, and adds one to the model's use count.
     */
    private fun showLocationPop(view: View, mv: MotionEvent, id: Int, actionView: TextView) {
        val popupMenu = PopupMenu(context!!, view)
        popupMenu.menuInflater.inflate(id, popupMenu.menu)
        ReflectUtils.showPosionPop(view, mv, popupMenu)

        popupMenu.setOnMenuItemClickListener{ item ->
            if (item.itemId == R.id.menuCopy) {
                val cmb = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val strAction = actionView.text.toString().trim()
                val clipData = ClipData.newPlainText("public.text", strAction)
                cmb.setPrimaryClip(clipData)

                if (model != null) {
                    DataHelper.getInstance().usePassword(context, model!!.strID,
                            model!!.intCategoryID)
                    model!!.intUseCount += 1
                }
                Toast.makeText(activity!!,
                        resources.getString(R.string.CopySuccess),
                        Toast.LENGTH_SHORT).show()
                return@setOnMenuItemClickListener true
            }
            true
        }
        popupMenu.setOnDismissListener { }
    }

    /**
     * Always true; this form never refuses the swipe-back gesture.
     */
    override fun canDragBack(): Boolean {
        return true
    }
}
