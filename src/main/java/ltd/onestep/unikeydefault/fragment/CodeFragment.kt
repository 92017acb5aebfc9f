/*
 * Screen where the user enters the verification code e-mailed to them, which is posted to the API
 * in exchange for a token. The target address comes from the fragment arguments under "Email".
 * When DataHelper already holds a different, non-empty address, a second label and code field
 * appear for the new address. On success, DataHelper.changeUser stores the token, the login flag
 * is cleared, QDMainActivity reloads its state and the fragment returns to the main screen.
 * onCreateView binds the views before initTopBar and initButton read them.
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

import okhttp3.RequestBody

import org.json.JSONObject

import ltd.onestep.unikeydefault.QDMainActivity
import ltd.onestep.unikeydefault.R
import ltd.onestep.unikeydefault.base.BaseFragment
import ltd.onestep.unikeydefault.base.DataHelper
import ltd.onestep.unikeydefault.base.HttpHelper
import ltd.onestep.unikeydefault.base.QDApplication

class CodeFragment : BaseFragment() {
    @BindView(R.id.topbar) lateinit var mTopBar: QMUITopBar
    @BindView(R.id.lblInfo) lateinit var lblInfo: AppCompatTextView
    @BindView(R.id.lblInfo2) lateinit var lblInfo2: AppCompatTextView
    @BindView(R.id.btnNext) lateinit var btnNext: AppCompatButton
    @BindView(R.id.txtCode) lateinit var txtCode: AppCompatEditText
    @BindView(R.id.txtCode2) lateinit var txtCode2: AppCompatEditText

    /**
     * The update endpoint, which sends both codes, is used only when this is true. Otherwise the
     * plain validation endpoint gets just the first code, even if the second field is shown.
     */
    var isChange: Boolean = false

    override fun onCreateView(): View {
        val root = LayoutInflater.from(activity).inflate(R.layout.fragment_code, null)
        ButterKnife.bind(this, root)
        initTopBar()
        initButton()
        return root
    }

    private fun initTopBar() {
        // The back button is added only when the login flag is off. canDragBack reads the same
        // flag, so in login mode neither the back button nor drag-back is offered.
        if (!QDApplication.getInstance().isLogin) {
            mTopBar!!.addLeftBackImageButton().setOnClickListener { popBackStack() }
        }

        val args = arguments
        val strEmail = args!!.getString("Email")
        val strFormat = getFormat(R.string.Email_Was_Send)

        lblInfo!!.text = String.format(strFormat, strEmail)
        if (DataHelper.getInstance().strEmail != null) {
            // For example, stored a@x and argument b@y make lblInfo name a@x and lblInfo2 name
            // b@y, and reveal the second code field. Equal or empty stored addresses leave one
            // field.
            if (DataHelper.getInstance().strEmail.length != 0 && DataHelper.getInstance().strEmail != strEmail) {
                lblInfo!!.text = String.format(strFormat, DataHelper.getInstance().strEmail)
                lblInfo2!!.text = String.format(strFormat, strEmail)

                lblInfo2!!.visibility = View.VISIBLE
                txtCode2!!.visibility = View.VISIBLE
            }
        }

        mTopBar!!.setTitle(R.string.Enter_Code)
    }

    private fun initButton() {
        // When the second code field is shown, it is the one bound to the button instead of the
        // first.
        val edt = if (txtCode2!!.visibility == View.VISIBLE) txtCode2 else txtCode
        bindEditTextAndButtonEvent(edt, btnNext, View.OnClickListener {
            val args = arguments
            val strEmail = args!!.getString("Email")
            // The trim drops every character up to and including the space, so surrounding
            // whitespace and control characters don't count toward the length check.
            val strCode: String = txtCode!!.text!!.toString().trim { it <= ' ' }

            // A code of "1234" is accepted, while "123" only shows the Verification_Code message
            // and sends nothing.
            if (strCode.length > 3) {
                hideKeyBoard()
                var url = QDApplication.unikeyApiAddress + "Email/ValidWithCode"

                val strOldEmail = DataHelper.getInstance().strEmail
                val body: RequestBody

                // When the e-mail address is being changed, both the old and the new address are verified
                if (isChange &&
                    strOldEmail != null &&
                    strOldEmail.length != 0 &&
                    DataHelper.getInstance().strEmail != strEmail) {
                    url = QDApplication.unikeyApiAddress + "Email/UpdateNewEmailValid"
                    val strCode2 = txtCode2!!.text!!.toString().trim { it <= ' ' }
                    body = HttpHelper.getInstance().baseParms.add("ValidCode", strCode)
                        .add("Email", DataHelper.getInstance().strEmail)
                        .add("NewValidCode", strCode2)
                        .add("NewEmail", strEmail!!)
                        .build()
                }
                else {
                    body = HttpHelper.getInstance().baseParms.add("ValidCode", strCode)
                        .add("Email", strEmail!!)
                        .build()
                }

                HttpHelper.getInstance().PostHttpRequest(context, url, body, object : HttpHelper.HttpCallbackListener{
                    //成功回调
                    override fun onFinish(jsonObject: JSONObject) {
                        val strToken = jsonObject.getString("token")
                        // A false result from changeUser keeps the user on this screen with a
                        // TOKEN ERROR message and skips the reload.
                        val bSuc = DataHelper.getInstance().changeUser(context, strEmail, strToken)
                        if (bSuc) {
                            // Clearing the login flag here also turns canDragBack back on.
                            if (QDApplication.getInstance().isLogin) {
                                QDApplication.getInstance().isLogin = false
                            }
                            val main = activity as QDMainActivity
                            main.reloadState()
                            popInMain()
                        }
                        else {
                            showMessage("TOKEN ERROR")
                        }
                    }

                    override fun onGet(strResult: String) {}

                    override fun onError(msg: String) {
                        showMessage(msg)
                    }
                })
            }
            else {
                showMessage(resources.getString(R.string.Verification_Code))
            }
        })
    }

    override fun canDragBack(): Boolean {
        return !QDApplication.getInstance().isLogin
    }

    companion object {
        private val TAG = CodeFragment::class.java.simpleName
    }
}
