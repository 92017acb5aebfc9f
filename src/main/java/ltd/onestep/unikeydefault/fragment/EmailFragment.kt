/*
 * Collects an email address, checks it against a pattern and asks the server to send a validation
 * code, then opens CodeFragment with that address. onCreateView binds the views and then sets up
 * the top bar and the next button. The button's click handler validates the input, picks the
 * endpoint and parameters, and posts the request. On success it switches to the code screen on the
 * UI thread. The isChange flag, set by the caller, decides whether an update request is possible
 * and is passed on to CodeFragment.
 */
package ltd.onestep.unikeydefault.fragment

import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.view.LayoutInflater
import android.view.View

import butterknife.BindView
import butterknife.ButterKnife

import com.qmuiteam.qmui.widget.QMUITopBar

import java.util.regex.Pattern

import ltd.onestep.unikeydefault.R
import ltd.onestep.unikeydefault.base.BaseFragment
import ltd.onestep.unikeydefault.base.DataHelper
import ltd.onestep.unikeydefault.base.HttpHelper
import ltd.onestep.unikeydefault.base.QDApplication

import okhttp3.RequestBody

import org.json.JSONObject

/**
 * 邮件
 */
class EmailFragment : BaseFragment() {
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBar

    @BindView(R.id.txtEmail)
    lateinit var txtEmail: AppCompatEditText

    @BindView(R.id.btnNext)
    lateinit var btnNext: AppCompatButton

    /**
     * When true and a different non-empty email is already stored in DataHelper, the click sends
     * an update request instead of a plain code request.
     */
    var isChange = false

    override fun onCreateView(): View {
        val root = LayoutInflater.from(activity).inflate(R.layout.fragment_email, null)
        // Binding must come before initTopBar and initButton, because both read the lateinit
        // views; reading them earlier throws UninitializedPropertyAccessException.
        ButterKnife.bind(this, root)
        initTopBar()
        initButton()
        return root
    }

    private fun initTopBar() {
        // The back button is added only when the user is not logged in, the same condition
        // canDragBack uses, so a logged-in user gets neither the button nor the drag-back gesture
        // here.
        if (!QDApplication.getInstance().isLogin) mTopBar!!.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                popBackStack()
            }
        })
        mTopBar!!.setTitle(R.string.Email)
    }

    private fun initButton() {
        bindEditTextAndButtonEvent(txtEmail, btnNext, object : View.OnClickListener {
            override fun onClick(view: View?) {
                val strEmail = txtEmail!!.text!!.toString().trim { it <= ' ' }
                if (isEmailValid(strEmail)) {
                    hideKeyBoard()
                    var url = QDApplication.unikeyApiAddress + "Email/GetEmailValidCode"
                    val body: RequestBody
                    if (isChange && DataHelper.getInstance().strEmail != null && !DataHelper.getInstance().strEmail.isEmpty() && DataHelper.getInstance().strEmail != strEmail) {
                        url = QDApplication.unikeyApiAddress + "Email/GetUpdateEmailValidCode"
                        body = HttpHelper.getInstance()
                                .baseParms
                                .add("Email", DataHelper.getInstance().strEmail)
                                .add("NewEmail", strEmail).add("SendType", "Reg").build()
                    } else {
                        body = HttpHelper.getInstance()
                                .baseParms
                                .add("Email", strEmail).add("SendType", "Reg").build()
                    }
                    // onError only shows the message and keeps this screen open; onGet is left
                    // empty, so only onFinish moves on.
                    HttpHelper.getInstance()
                            .PostHttpRequest(context, url, body, object : HttpHelper.HttpCallbackListener {
                                override fun onError(msg: String) {
                                    showMessage(msg)
                                }

                                override fun onFinish(jsonObject: JSONObject) {
                                    // The fragment switch is posted to the UI thread so it does
                                    // not depend on which thread calls onFinish; it is dropped
                                    // when the user has left the screen meanwhile.
                                    activity?.runOnUiThread(object : Runnable {
                                        override fun run() {
                                            val bundle = Bundle()
                                            // The trimmed address travels to CodeFragment under
                                            // the "Email" argument key.
                                            bundle.putString("Email", strEmail)
                                            val fragment = CodeFragment()
                                            fragment.isChange = isChange
                                            fragment.arguments = bundle
                                            startFragmentAndDestroyCurrent(fragment)
                                        }
                                    })
                                }

                                override fun onGet(strResult: String) {}
                            })
                } else showMessage(resources.getString(R.string.Invalid_Email))
            }
        })
    }

    fun isEmailValid(email: String): Boolean {
        return Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE).matcher(email).matches()
    }

    /**
     * Mirrors the back button condition in initTopBar.
     */
    override fun canDragBack(): Boolean {
        return !QDApplication.getInstance().isLogin
    }

    companion object {
        private val TAG = EmailFragment::class.java.simpleName
    }
}
