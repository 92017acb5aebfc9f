/*
 * Builds the screen where the user sets a master password, or changes it when one is already
 * stored. onCreateView inflates the layout, binds the views and then wires the top bar and the
 * button, in that order. On a button tap, the old password is checked first if its field is shown.
 * Next, the new password must be non-empty and match the confirmation. Only then does
 * DataHelper.changePassword run, and success leads back to the main screen through a dialog.
 */
package ltd.onestep.unikeydefault.fragment

import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View

import butterknife.BindView
import butterknife.ButterKnife

import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

import ltd.onestep.unikeydefault.R
import ltd.onestep.unikeydefault.base.BaseFragment
import ltd.onestep.unikeydefault.base.DataHelper
import ltd.onestep.unikeydefault.base.QDApplication

class PasswordFragment : BaseFragment() {
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBar

    @BindView(R.id.lblOldPass)
    lateinit var lblOldPass: AppCompatTextView

    @BindView(R.id.txtOldPass)
    lateinit var txtOldPass: AppCompatEditText

    @BindView(R.id.txtPass)
    lateinit var txtPass: AppCompatEditText

    @BindView(R.id.txtConfirm)
    lateinit var txtConfirm: AppCompatEditText

    @BindView(R.id.btnNext)
    lateinit var btnNext: AppCompatButton

    /**
     * Swipe-back is allowed only while the application reports no login.
     */
    override fun canDragBack(): Boolean {
        return !QDApplication.getInstance().isLogin
    }

    override fun onCreateView(): View {
        val root = LayoutInflater.from(activity).inflate(R.layout.fragment_password, null)

        // Binding must happen before initTopBar and initButton, because the lateinit views are set
        // here and reading them earlier throws.
        ButterKnife.bind(this, root)

        initTopBar()
        initButton()

        return root
    }

    private fun initTopBar() {
        mTopBar!!.addLeftBackImageButton().setOnClickListener { popBackStack() }
        mTopBar!!.setTitle(R.string.Master_Password)
    }

    private fun initButton() {
        // The old-password label and field are made visible only when a non-null, non-empty
        // password is stored; otherwise they keep the visibility from the layout.
        if (DataHelper.getInstance().strPassword != null && DataHelper.getInstance().strPassword.isNotEmpty()) {
            txtOldPass!!.visibility = View.VISIBLE
            lblOldPass!!.visibility = View.VISIBLE
        }

        btnNext!!.setOnClickListener {
            if (txtOldPass!!.visibility == View.VISIBLE) {
                // Trimming drops every leading and trailing character up to a space, so "  abc "
                // is checked as "abc".
                val oldPass = txtOldPass!!.text!!.toString().trim { it <= ' ' }
                if (!DataHelper.getInstance().checkPassword(oldPass)) {
                    showMessage(resources.getString(R.string.Invalid_Old_Password))
                    return@setOnClickListener
                }
            }
            val password = txtPass!!.text!!.toString().trim { it <= ' ' }

            // The length is measured after trimming, so input of only spaces counts as empty and
            // shows the enter-password message.
            if (password.length >= 1) {

                if (txtConfirm!!.text!!.toString().trim { it <= ' ' } != password) {
                    showMessage(resources.getString(R.string.Diffrent_Password))
                    return@setOnClickListener
                }

                // On success, the dialog's action dismisses the dialog and then calls popInMain;
                // on failure, only an error message is shown.
                if (DataHelper.getInstance().changePassword(context, password))
                    showMessage(resources.getString(R.string.Success), QMUIDialogAction.ActionListener { dialog, index ->
                        dialog.dismiss()
                        popInMain() })
                else
                    showMessage(resources.getString(R.string.An_error))

            } else
                showMessage(resources.getString(R.string.Enter_Master_Password))
        }
    }

    companion object {
        private val TAG = PasswordFragment::class.java.simpleName
    }
}
