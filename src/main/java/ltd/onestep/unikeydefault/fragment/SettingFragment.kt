/*
 * Builds a settings screen as a grouped list of account, security, sharing and legal rows, and
 * sends each tap to another fragment or to a system activity. onCreateView binds the views and
 * sets up the top bar once. onResume rebuilds the list from DataHelper state and registers a
 * receiver for two payment actions, and onPause unregisters it. The receiver rebuilds the list
 * whenever either action arrives, so the subscription row follows the latest pay state. Each
 * rebuild first removes every existing section, so repeated rebuilds do not stack duplicate rows.
 */
package ltd.onestep.unikeydefault.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View

import butterknife.BindView
import butterknife.ButterKnife

import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView

import ltd.onestep.unikeydefault.R
import ltd.onestep.unikeydefault.base.BaseFragment
import ltd.onestep.unikeydefault.base.DataHelper
import ltd.onestep.unikeydefault.base.HttpHelper
import ltd.onestep.unikeydefault.base.QDApplication

class SettingFragment : BaseFragment() {
    /**
     * Null while the fragment is paused; onResume creates and registers one, and onPause
     * unregisters it and clears the field, so each resume registers a new instance exactly once.
     */
    private var receiver: Receiver? = null

    // Rebuilds the list when a payment result is broadcast
    inner class Receiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Safe to call repeatedly because initGroupListView clears all sections before adding
            // new ones.
            initGroupListView()
        }
    }

    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBar

    @BindView(R.id.groupListView)
    lateinit var mGroupListView: QMUIGroupListView

    override fun onCreateView(): View {
        // Inflated with no parent; activity!! throws if the fragment is not attached.
        val view = LayoutInflater.from(activity!!).inflate(R.layout.fragment_setting, null)
        ButterKnife.bind(this, view)

        // The top bar is set up only here, because unlike the list it does not depend on state
        // that changes between resumes.
        initTopBar()
        return view
    }

    override fun onResume() {
        super.onResume()

        // The list is built here rather than in onCreateView, so returning from a child screen,
        // for example after entering an email, shows the updated email and pay state.
        initGroupListView()

        if (receiver == null) receiver = Receiver()
        val filter = IntentFilter()
        filter.addAction("Unikey.PayDone")
        filter.addAction("Unikey.PayFaild")
        activity!!.registerReceiver(receiver, filter)
    }

    override fun onPause() {
        super.onPause()

        // The null check avoids unregistering a receiver that was never registered, and clearing
        // the field makes the next onResume create a new one.
        if (receiver != null) activity!!.unregisterReceiver(receiver)
        receiver = null
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton()
                .setOnClickListener { popBackStack() }
        mTopBar.setTitle(R.string.Settings)
    }

    private fun getDrawable(drawableId: Int): Drawable? {
        // context!! throws if the fragment is detached.
        return ContextCompat.getDrawable(context!!, drawableId)
    }

    private fun initGroupListView() {
        // Read once per rebuild; the master password listener uses this snapshot, while the email
        // listener reads DataHelper again on each tap.
        val strEmail = DataHelper.getInstance().strEmail
        val emailListener = View.OnClickListener { view ->
            if (view is QMUICommonListItemView) {
                val helper = HttpHelper.getInstance()
                // Both email screens need the network; offline, only an error message is shown.
                if (helper.checkNetwork(context!!)) {
                    // A non-empty stored email opens the display screen, otherwise the entry
                    // screen.
                    if (null != DataHelper.getInstance().strEmail && !DataHelper.getInstance().strEmail.isEmpty()) {
                        val fragment = EmailShowFragment()
                        startFragment(fragment)
                    } else {
                        val fragment = EmailFragment()
                        startFragment(fragment)
                    }
                }
                else
                      showMessage(getString(R.string.Network_Error))
            }
        }

        val getProListener = View.OnClickListener { view ->
            if (view is QMUICommonListItemView) {
                // Both conditions must hold; for example, a Success state with isRenew false still
                // opens PremiumFragment.
                if (DataHelper.getInstance().payState == DataHelper.PayState.Success &&
                        DataHelper.getInstance().isRenew) {
                    val fragment = PremiumDoneFragment()
                    startFragment(fragment)
                }
                else {
                    val fragment = PremiumFragment()
                    startFragment(fragment)
                }
            }
        }

        val masterPasswordListener = View.OnClickListener { view ->
            if (view is QMUICommonListItemView) {
                // Without an email, the dialog action dismisses the dialog and opens
                // EmailFragment, and the return skips the payment check entirely.
                if (null == strEmail || strEmail.isEmpty())
                {
                    showMessage(resources.getString(R.string.Email_Required), QMUIDialogAction.ActionListener { dialog, index ->
                        dialog.dismiss()

                        val fragment = EmailFragment()
                        startFragment(fragment)
                    })

                    return@OnClickListener
                }

                // With an email set, only the Success state opens the password screen; any other
                // state leads to PremiumFragment.
                if (DataHelper.getInstance().payState == DataHelper.PayState.Success) {
                    val fragment = PasswordFragment()
                    startFragment(fragment)
                }
                else {
                    val fragment = PremiumFragment()
                    startFragment(fragment)
                }
            }
        }

        val privacyListener = View.OnClickListener { view ->
            if (view is QMUICommonListItemView) {
                val fragment = WebFragment()
                // Built by appending a path to QDApplication.privacyAddress, the same base used
                // for the terms page and the shared text.
                fragment.strUrl = QDApplication.privacyAddress + "privacy/"
                startFragment(fragment)
            }
        }

        val termListener = View.OnClickListener { view ->
            if (view is QMUICommonListItemView) {
                val fragment = WebFragment()
                fragment.strUrl = QDApplication.privacyAddress + "terms/"
                startFragment(fragment)
            }
        }

        val tellFriendListener = View.OnClickListener { view ->
            if (view is QMUICommonListItemView) {
                // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any share
                // target; the shared body is the base address alone.
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                val shareBody = QDApplication.privacyAddress
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.Tell_a_Friend)))
            }
        }

        val likeUsListener = View.OnClickListener { view ->
            if (view is QMUICommonListItemView) {
                try {
                    // Opens the store listing for this package id through the market scheme; if
                    // startActivity throws, the catch leaves the tap with no effect.
                    val uri = Uri.parse("market://details?id=ltd.onestep.unikeydefault")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
                catch (e: Exception) {}
            }
        }

        val sectionCount = mGroupListView.sectionCount
        if (sectionCount > 0) {
            // Removes sections from the highest index down to 0, so the list is empty before the
            // four sections are added again.
            for (i in sectionCount - 1 downTo 0) {
                val section = mGroupListView.getSection(i)
                section.removeFrom(mGroupListView)
            }
        }

        val emailText = resources.getString(R.string.Email)
        val emailItem: QMUICommonListItemView = mGroupListView.createItemView(emailText)
        emailItem.setImageDrawable(getDrawable(R.drawable.settings_email))
        // A null or empty email leaves the detail text blank.
        if (strEmail != null && !strEmail.isEmpty())
            emailItem.detailText = strEmail
        else
            emailItem.detailText = ""

        emailItem.accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
        val space1 = QMUIGroupListView.newSection(context)
                .setTitle(resources.getString(R.string.Account))
                .addItemView(emailItem, emailListener)

        // The subscription row appears only when the pay state is known and an email is set; for
        // example, state Fail with an email still shows the row.
        if (DataHelper.getInstance().payState != DataHelper.PayState.Unknow && null != strEmail && !strEmail.isEmpty()) {
            val getProText = resources.getString(R.string.Subscription)
            val getProItem = mGroupListView.createItemView(getProText)
            getProItem.setImageDrawable(getDrawable(R.drawable.settings_getpro))
            getProItem.accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
            // The red expired label needs both an expiration from haveExpiration and the Fail
            // state; any other case leaves the row without detail text.
            if (DataHelper.getInstance().haveExpiration() &&
                    DataHelper.getInstance().payState == DataHelper.PayState.Fail) {
                getProItem.detailText = resources.getString(R.string.Subscription_Has_Expired)
                val item = getProItem.getDetailTextView()
                item.setTextColor(ContextCompat.getColor(context!!, R.color.qmui_config_color_red))
            }

            space1.addItemView(getProItem, getProListener)
        }
        // Added only after the optional subscription row, so both rows sit in the Account section.
        space1.addTo(mGroupListView)

        val masterPasswordText = resources.getString(R.string.Master_Password)
        val masterPasswordItem = mGroupListView.createItemView(masterPasswordText)
        masterPasswordItem.setImageDrawable(getDrawable(R.drawable.settings_masterpassword))
        masterPasswordItem.accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
        val space2 = QMUIGroupListView.newSection(context)
                .setTitle(resources.getString(R.string.Security_Center))
                .addItemView(masterPasswordItem, masterPasswordListener)
        space2.addTo(mGroupListView)

        val tellFriendText = resources.getString(R.string.Tell_a_Friend)
        val tellFriendItem = mGroupListView.createItemView(tellFriendText)
        // Unlike the other rows, this one gets no chevron accessory.
        tellFriendItem.setImageDrawable(getDrawable(R.drawable.settings_share))

        // The Like_Us format from getFormat is filled with the app name to form the section title.
        val likeUsText = String.format(getFormat(R.string.Like_Us), resources.getString(R.string.app_name))
        val space3 = QMUIGroupListView.newSection(context)
                .setTitle(likeUsText)
                .addItemView(tellFriendItem, tellFriendListener)
        space3.addTo(mGroupListView)

        val privacyText = resources.getString(R.string.License_Agreement)
        val privacyItem = mGroupListView.createItemView(privacyText)
        privacyItem.setImageDrawable(getDrawable(R.drawable.settings_help))
        privacyItem.accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON

        val termText = resources.getString(R.string.Terms_of_Use)
        val termItem = mGroupListView.createItemView(termText)
        termItem.setImageDrawable(getDrawable(R.drawable.settings_term))
        termItem.accessoryType = QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON
        // Both rows in this section open a WebFragment on a page under the same base address.
        val space4 = QMUIGroupListView.newSection(context)
                .setTitle(resources.getString(R.string.Others))
                .addItemView(privacyItem, privacyListener)
                .addItemView(termItem, termListener)
        space4.addTo(mGroupListView)
    }

    override fun canDragBack(): Boolean {
        // Always true, so the drag-back gesture is allowed on this screen.
        return true
    }

    companion object {
        private val TAG = SettingFragment::class.java.simpleName
    }
}
