/*
 * Unlocks the app either with a locally checked password or through a numeric code sent to the
 * stored email. When the password field reports an editor action, the typed text goes to
 * DataHelper, and on a match HomeFragment replaces this screen. The forget link posts the stored
 * email to request a code, and when that request finishes, showCodeDialog collects the code and
 * posts it with the same email. A returned token is handed to DataHelper.changeUser before moving
 * to HomeFragment. A rejected or too-short code shows a message whose dismissal reopens the
 * dialog, so the cycle repeats until it succeeds or is cancelled.
 */
package ltd.onestep.unikeydefault.fragment

import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo

import butterknife.BindView
import butterknife.ButterKnife

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

import ltd.onestep.unikeydefault.R
import ltd.onestep.unikeydefault.base.BaseFragment
import ltd.onestep.unikeydefault.base.DataHelper
import ltd.onestep.unikeydefault.base.HttpHelper
import ltd.onestep.unikeydefault.base.QDApplication

import okhttp3.RequestBody

import org.json.JSONObject

class LoginFragment : BaseFragment() {

    @BindView(R.id.btnState)
    lateinit var btnState: AppCompatButton

    @BindView(R.id.btnForget)
    lateinit var btnForget: AppCompatTextView

    @BindView(R.id.txtPass)
    lateinit var txtPass: AppCompatEditText


    /**
     * ButterKnife must bind the views before initButton runs, because initButton sets listeners on
     * the lateinit fields and would throw on unbound properties.
     */
    override fun onCreateView(): View {
        val rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_login, null)
        ButterKnife.bind(this, rootView)
        initButton()
        return rootView
    }

    private fun initButton() {
        // The listener reacts to next, done or send actions, and to any key event carrying the
        // Enter key code.
        txtPass.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_SEND ||
                    (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                view.requestFocus()
                // A wrong password does nothing here; no message is shown and the field keeps its
                // text.
                val pass = this.txtPass.text!!.toString()
                if (DataHelper.getInstance().checkPassword(pass)) {
                    //登陆成功
                    val home = HomeFragment()
                    pushInMainAndDestroy(home)
                }

            }
            // Returning false leaves the action unconsumed, so the editor's own handling still
            // runs after the check.
            false
        }
        btnForget.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The code is requested for the email DataHelper already holds, not for anything
                // typed on this screen.
                val email = DataHelper.getInstance().strEmail
                hideKeyBoard()
                val url: String = QDApplication.unikeyApiAddress + "Email/GetEmailValidCode"
                // The request is the shared base parameters plus Email and SendType set to Reset.
                val formBody: RequestBody = HttpHelper.getInstance().baseParms.add("Email", email).add("SendType", "Reset").build()
                HttpHelper.getInstance().PostHttpRequest(context, url, formBody, object : HttpHelper.HttpCallbackListener {
                    override fun onError(errorStr: String?) {
                        showMessage(errorStr)
                    }

                    override fun onGet(strResult: String?) {
                    }

                    override fun onFinish(jsonObject: JSONObject?) {
                        // The code dialog opens only once the send request finishes; an error
                        // shows just the message. The reply comes on the HTTP thread, so the
                        // dialog is built on the UI thread.
                        activity!!.runOnUiThread { showCodeDialog() }
                    }

                })
            }
        })
    }

    /**
     * Builds a cancellable dialog with a number-only field. The builder is kept in a local so the
     * OK handler can read its editText after the dialog is dismissed.
     */
    fun showCodeDialog() {
        val builder = QMUIDialog.EditTextDialogBuilder(context)
        builder.setTitle(R.string.Enter_Code)
                .setCancelable(true)
                .setPlaceholder(context!!.resources.getString(R.string.Enter_Code))
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .addAction(R.string.Cancel, QMUIDialogAction.ActionListener { dialog, index ->
                    dialog.dismiss()
                })
                .addAction(R.string.OK,QMUIDialogAction.ActionListener { dialog, index ->
                    dialog.dismiss()
                    val code = builder.editText.text
                    // Only codes of five or more characters are posted. For example, "1234"
                    // (length 4) goes to the retry message, while "12345" is sent.
                    if ((code != null) && (code.length > 4)) {
                        val email = DataHelper.getInstance().strEmail
                        val url: String = QDApplication.unikeyApiAddress + "Email/ValidWithCode"
                        val formBody: RequestBody = HttpHelper.getInstance().getBaseParms().add("ValidCode", code.toString()).add("Email", email).build()
                        HttpHelper.getInstance().PostHttpRequest(context, url, formBody, object : HttpHelper.HttpCallbackListener {
                            override fun onError(errorStr: String?) {
                                showMessage(errorStr)
                            }

                            override fun onGet(strResult: String?) {
                            }

                            override fun onFinish(jsonObject: JSONObject?) {
                                // The reply must carry a token key; getString throws a
                                // JSONException if it is absent.
                                val token: String = jsonObject!!.getString("token")
                                // The Boolean result of changeUser, called with the email, the new
                                // token and two nulls, decides between entering HomeFragment and
                                // asking again.
                                val res = DataHelper.getInstance().changeUser(context, email, token, null, null)
                                if (res) {
                                    val home = HomeFragment()
                                    pushInMainAndDestroy(home)
                                } else {
                                    // Dismissing this message reopens the code dialog. A failed
                                    // validation therefore loops back to entry instead of
                                    // returning to the password field.
                                    showMessage(resources.getString(R.string.Verification_Code), QMUIDialogAction.ActionListener { dialog, index ->
                                        dialog.dismiss()
                                        showCodeDialog()
                                    })
                                }
                            }

                        })
                    } else {
                        showMessage(resources.getString(R.string.Verification_Code), QMUIDialogAction.ActionListener { dialog, index ->
                            dialog.dismiss()
                            showCodeDialog()
                        })
                    }
                })
                .create().show()
    }

    /**
     * Returning false disables dragging back from the login screen.
     */
    override fun canDragBack(): Boolean {
        return false
    }

    companion object {
        private val TAG = LoginFragment::class.java.simpleName
    }
}
