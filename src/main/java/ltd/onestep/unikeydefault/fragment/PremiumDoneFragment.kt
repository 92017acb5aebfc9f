/*
 * Shows the premium-status screen with a coloured expiration-date line and, depending on the
 * installed package, a restore button. onCreateView inflates and binds the views, then sets up the
 * top bar before building the date label and the button. The date text joins a localized caption
 * with DataHelper's expiration string and colours the two parts separately. For the China package,
 * the restore button and title are hidden and no listener is attached.
 */
package ltd.onestep.unikeydefault.fragment

import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View

import butterknife.BindView
import butterknife.ButterKnife

import com.qmuiteam.qmui.widget.QMUITopBar
import android.support.v4.content.ContextCompat

import ltd.onestep.unikeydefault.QDMainActivity
import ltd.onestep.unikeydefault.R
import ltd.onestep.unikeydefault.base.BaseFragment
import ltd.onestep.unikeydefault.base.DataHelper
import ltd.onestep.unikeydefault.base.QDApplication

class PremiumDoneFragment : BaseFragment() {

    @BindView(R.id.btnRestore)
    lateinit var btnRestore: AppCompatButton

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBar

    @BindView(R.id.lblTitle)
    lateinit var lblTitle: AppCompatTextView

    @BindView(R.id.lblDate)
    lateinit var lblDate: AppCompatTextView

    /**
     * Swipe-back is always allowed on this screen.
     */
    override fun canDragBack(): Boolean {
        return true
    }

    override fun onCreateView(): View {
        val root = LayoutInflater.from(activity).inflate(R.layout.fragment_premium_done, null)

        ButterKnife.bind(this, root)

        initTopBar()
        initButton()

        return root
    }


    private fun initTopBar() {
        mTopBar!!.addLeftBackImageButton().setOnClickListener { popBackStack() }
        mTopBar!!.setTitle(R.string.Security)
    }

    private fun initButton() {

        val expirationDate = resources.getString(R.string.Expiration_Date)
        // The caption and the date are joined by one space, so with a 15-character caption the
        // date starts at index 16.
        val label = expirationDate + " " + DataHelper.getInstance().strExpiration
        val ss = SpannableString(label)

        // context!! throws if the fragment has no context; this runs from onCreateView, while the
        // fragment is attached.
        val grayColor = ContextCompat.getColor(context!!, R.color.COLOR_GRAY)
        val blueColor = ContextCompat.getColor(context!!, R.color.COLOR_BUTTON_TEXT)
        // Gray covers only the caption; the blue span starts one past it to skip the joining
        // space.
        ss.setSpan(ForegroundColorSpan(grayColor), 0, expirationDate.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(ForegroundColorSpan(blueColor), expirationDate.length + 1, label.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        lblDate!!.text = ss

        // Only an exact package-name match with chinaPackName hides the restore controls.
        if (QDApplication.getCurrentPackageName().equals(QDApplication.chinaPackName)) {
            btnRestore!!.visibility = View.GONE
            lblTitle!!.visibility = View.GONE
        } else {
            // The cast assumes QDMainActivity is the host and throws ClassCastException under any
            // other activity.
            btnRestore!!.setOnClickListener {
                (activity as QDMainActivity).payCancel()
            }
        }
    }

    companion object {
        private val TAG = PremiumDoneFragment::class.java.simpleName
    }
}
