/*
 * Shows the premium screen. It lays out the purchase, renewal and legal-link buttons from the
 * stored pay state, and it listens for payment-result broadcasts while in the foreground.
 * onCreateView binds the views and wires the buttons. onResume registers the receiver, rewires the
 * buttons and calls checkWeixinPay on the host activity, and onPause unregisters the receiver. A
 * "Unikey.PayDone" broadcast replaces this screen with PremiumDoneFragment.
 */
package ltd.onestep.unikeydefault.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.ContextCompat
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View

import butterknife.BindView
import butterknife.ButterKnife

import com.qmuiteam.qmui.widget.QMUITopBar

import ltd.onestep.unikeydefault.QDMainActivity
import ltd.onestep.unikeydefault.R
import ltd.onestep.unikeydefault.base.BaseFragment
import ltd.onestep.unikeydefault.base.DataHelper
import ltd.onestep.unikeydefault.base.QDApplication

class PremiumFragment : BaseFragment() {
    companion object {
        private val TAG = PremiumFragment::class.java.simpleName
    }

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBar

    @BindView(R.id.lblInfo)
    lateinit var lblInfo: AppCompatTextView

    @BindView(R.id.btnFree)
    lateinit var btnFree: AppCompatButton

    @BindView(R.id.lblDate)
    lateinit var lblDate: AppCompatTextView

    @BindView(R.id.btnPrivicy)
    lateinit var btnPrivicy: AppCompatButton

    @BindView(R.id.btnTeam)
    lateinit var btnTeam: AppCompatButton

    /**
     * Non-null only while registered. onPause clears it, so each resume after a pause builds a new
     * Receiver.
     */
    private var receiver: Receiver? = null

    // Reacts to the payment result broadcasts
    inner class Receiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The filter registers only "Unikey.PayDone" and "Unikey.PayFaild", so the else branch
            // handles the failure action.
            if (intent.action == "Unikey.PayDone")
            {
                val f = PremiumDoneFragment()
                // Swaps in the done screen so that back navigation does not return to the purchase
                // screen.
                startFragmentAndDestroyCurrent(f)
            } else {
                showMessage(resources.getString(R.string.Cannot_Connect_to_App_Store))
            }
        }
    }

    override fun onCreateView(): View {
        val root = LayoutInflater.from(activity).inflate(R.layout.fragment_premium, null)
        ButterKnife.bind(this, root)
        initTopBar()
        initButton()
        return root
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener { popBackStack() }
        mTopBar.setTitle(R.string.Security)
    }

    private fun initButton() {
        // Lets the info text shrink uniformly to fit its bounds rather than overflow.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(lblInfo, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        btnPrivicy.setOnClickListener {
            val fragment = WebFragment()
            // The path is appended directly, so privacyAddress must already end with a path
            // separator.
            fragment.strUrl = QDApplication.privacyAddress + "privacy/"
            startFragment(fragment)
        }
        btnTeam.setOnClickListener {
            val fragment = WebFragment()
            fragment.strUrl = QDApplication.privacyAddress + "terms/"
            startFragment(fragment)
        }
        // There are three layouts. On Success, the expiry date and a Renew button are shown. With
        // no success but a stored expiration, the date is shown in red and the button reads Renew.
        // Otherwise the date is hidden and the button keeps its layout text. Every case starts
        // payBegin.
        if (DataHelper.getInstance().payState == DataHelper.PayState.Success) {
            lblDate.text = DataHelper.getInstance().strExpiration
            lblDate.visibility = View.VISIBLE
            btnFree.text = getText(R.string.Renew)
            btnFree.visibility = View.VISIBLE
            btnFree.setOnClickListener {
                // Throws ClassCastException if the fragment is hosted by any activity other than
                // QDMainActivity.
                val c = this.activity as QDMainActivity
                c.payBegin()
            }
        } else {
            btnFree.visibility = View.VISIBLE
            btnFree.setOnClickListener {
                val c = this.activity as QDMainActivity
                c.payBegin()
            }
            if (DataHelper.getInstance().haveExpiration()) {
                lblDate.text = DataHelper.getInstance().strExpiration
                lblDate.setTextColor(ContextCompat.getColor(context!!, R.color.qmui_config_color_red))
                lblDate.visibility = View.VISIBLE
                btnFree.text = getText(R.string.Renew)
            } else {
                lblDate.visibility = View.GONE
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The null check matters because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (receiver != null) {
            activity!!.unregisterReceiver(receiver)
            receiver = null
        }
    }

    override fun onResume() {
        super.onResume()
        if (receiver == null)
            receiver = Receiver()
        val filter = IntentFilter()
        filter.addAction("Unikey.PayDone")
        filter.addAction("Unikey.PayFaild")
        activity!!.registerReceiver(receiver, filter)

        // Runs again on every resume, so returning from a payment flow shows the current pay
        // state.
        initButton()

        val c = this.activity as QDMainActivity
        c.checkWeixinPay()
    }

    override fun canDragBack(): Boolean {
        return true
    }
}
