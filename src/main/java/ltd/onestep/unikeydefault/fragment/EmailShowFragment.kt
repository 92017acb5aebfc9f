/*
 * Shows the stored email and offers to change it or sign out. Change opens EmailFragment with
 * isChange set, so that screen can request an update of the stored address. Sign out deletes the
 * user record for the stored email through DataHelper. Only if that succeeds does it clear the
 * expiration, renewal, pay platform and pay state held in DataHelper and go back.
 */
package ltd.onestep.unikeydefault.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.qmuiteam.qmui.widget.QMUITopBar

import android.support.v7.widget.AppCompatTextView

import ltd.onestep.unikeydefault.R
import ltd.onestep.unikeydefault.base.BaseFragment
import ltd.onestep.unikeydefault.base.DataHelper

/**
 * 显示Email
 */
class EmailShowFragment : BaseFragment() {
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBar

    @BindView(R.id.btnChange)
    lateinit var btnChange: LinearLayout

    @BindView(R.id.btnSignOut)
    lateinit var btnSignOut: LinearLayout

    @BindView(R.id.lblEmail)
    lateinit var lblEmail: AppCompatTextView

    override fun onCreateView(): View {
        val root = LayoutInflater.from(activity!!).inflate(R.layout.fragment_email_show, null)
        ButterKnife.bind(this, root)
        initTopBar()
        initButton()
        return root
    }

    private fun initTopBar() {
        mTopBar!!.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                popBackStack()
            }
        })
        mTopBar!!.setTitle(R.string.Email)
    }

    private fun initButton() {
        // The label is filled once, when the view is created, from the address held in DataHelper.
        lblEmail!!.text = DataHelper.getInstance().strEmail
        btnChange!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val fragment = EmailFragment()
                // The flag lets EmailFragment choose the update request and forward the flag to
                // CodeFragment.
                fragment.isChange = true
                startFragmentAndDestroyCurrent(fragment)
            }
        })
        btnSignOut!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // If deletion fails, none of the subscription fields are cleared and the screen
                // stays open with an error message.
                if (DataHelper.getInstance().deleteUser(context, DataHelper.getInstance().strEmail)) {
                    DataHelper.getInstance().strExpiration = ""
                    DataHelper.getInstance().isRenew = false
                    DataHelper.getInstance().strPayPlatform = ""
                    DataHelper.getInstance().payState = DataHelper.PayState.Unknow
                    popBackStack()
                } else showMessage(getString(R.string.An_error))
            }
        })
    }

    /**
     * Dragging back is always allowed here, unlike EmailFragment, where it depends on the login
     * state.
     */
    override fun canDragBack(): Boolean {
        return true
    }

    companion object {
        private val TAG = EmailShowFragment::class.java.simpleName
    }
}
