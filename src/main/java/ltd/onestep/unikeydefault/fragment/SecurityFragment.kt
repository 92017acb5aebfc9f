/*
 * Shows a security checklist of four rows: network, email link, cloud service and master password.
 * It scores them with a badge once a circular progress animation finishes. Each resume restarts
 * the 2000 ms progress animation and starts a timed chain of checks. Each check sets its flag to 0
 * or 1 and rebuilds the whole list, then posts the next check. The four flags are the only state
 * shared between the list builder, the click handlers and the scoring listener. Each row's badge,
 * dimming and click target follow from its own flag and the flag of the row before it.
 */
package ltd.onestep.unikeydefault.fragment

import android.os.Handler
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.eralp.circleprogressview.CircleProgressView
import com.eralp.circleprogressview.ProgressAnimationListener
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView

import ltd.onestep.unikeydefault.R
import ltd.onestep.unikeydefault.base.BaseFragment
import ltd.onestep.unikeydefault.base.DataHelper
import ltd.onestep.unikeydefault.base.HttpHelper

/**
 * Assumes ButterKnife has bound the lateinit views in onCreateView before any other method touches
 * them; reading one earlier throws.
 */
class SecurityFragment : BaseFragment() {
    @BindView(R.id.topbar)
    lateinit var mTopBar: QMUITopBar

    @BindView(R.id.groupListView)
    lateinit var mGroupListView: QMUIGroupListView

    @BindView(R.id.imgScore)
    lateinit var imgScore: AppCompatImageView

    @BindView(R.id.lblScore)
    lateinit var lblScore: AppCompatTextView

    @BindView(R.id.circleProgressView)
    lateinit var circleProgressView: CircleProgressView

    /**
     * Each flag is -1 until its check first runs, 0 when the check failed and 1 when it passed;
     * only the value 1 adds to the score.
     */
    private var networkFine: Int = -1
    private var emailFine: Int = -1
    private var premiumFine: Int = -1
    private var passwordFine: Int = -1
    /**
     * Becomes true after the first checkSafe and is never reset here, so it stays true for the
     * life of this instance.
     */
    private var scoreListened = false

    /**
     * Binding has to come before initTopBar and initList, because both read the bound lateinit
     * views.
     */
    override fun onCreateView(): View {
        val rootLayout =
            LayoutInflater.from(activity).inflate(R.layout.fragment_security, null)

        ButterKnife.bind(this, rootLayout)

        initTopBar()
        initList()
        return rootLayout
    }

    private fun initTopBar() {
        // context!! throws if the fragment is not attached, so this must only run while it is
        // attached, as it does from onCreateView.
        mTopBar.setBackgroundColor(ContextCompat.getColor(context!!, R.color.COLOR_LOGIN_BACK))

        mTopBar.addLeftBackImageButton().setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    popBackStack()
                }
            }
        )

        mTopBar.setTitle(R.string.Security_Center)
    }

    /**
     * Rebuilds the list from nothing each time a flag changes, which is why every check ends by
     * calling it.
     */
    private fun initList() {
        val mCount: Int = mGroupListView.getSectionCount()

        if (mCount > 0) {
            // Removing from the last index down to 0 keeps the indices not yet visited valid while
            // sections are taken out.
            for (index in mCount - 1 downTo 0) {
                val mSection: QMUIGroupListView.Section = mGroupListView.getSection(index)
                mSection.removeFrom(mGroupListView);
            }
        }

        var mItem1: QMUICommonListItemView = mGroupListView.createItemView(
            resources.getString(R.string.Network_Connection)
        )

        mItem1.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.settings_network))
        // The custom accessory is set first and then replaced by ACCESSORY_TYPE_NONE when the flag
        // is still -1, so an unchecked row shows no badge.
        mItem1.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM)

        val txt1: TextView = mItem1.getTextView()
        txt1.setTextColor(ContextCompat.getColor(context!!, R.color.COLOR_BACK_TEXT))

        // Badge 1 marks a passed check and badge 2 a failed one; the same pattern repeats for all
        // four rows.
        if (networkFine == 1) {
            var img1: ImageView = ImageView(context)
            img1.setImageDrawable(
                ContextCompat.getDrawable(
                    context!!,
                    R.drawable.security_badge_small_1
                )
            )
            mItem1.addAccessoryCustomView(img1)
        } else if (networkFine == 0) {
            var img1: ImageView = ImageView(context)
            img1.setImageDrawable(
                ContextCompat.getDrawable(
                    context!!,
                    R.drawable.security_badge_small_2
                )
            )
            mItem1.addAccessoryCustomView(img1)
        } else {
            mItem1.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_NONE)
        }

        var mSection1 = QMUIGroupListView.newSection(context).addItemView(
            mItem1,
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (networkFine == 1) {

                    }
                }
            }
        )
        mSection1.addTo(mGroupListView)

        var mItem2: QMUICommonListItemView = mGroupListView.createItemView(
            resources.getString(R.string.Link_Email)
        )

        mItem2.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.settings_email))
        mItem2.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM)

        val txt2: TextView = mItem2.getTextView()
        txt2.setTextColor(ContextCompat.getColor(context!!, R.color.COLOR_BACK_TEXT))

        if (emailFine == 1) {
            var img2: ImageView = ImageView(context)
            img2.setImageDrawable(
                ContextCompat.getDrawable(
                    context!!,
                    R.drawable.security_badge_small_1
                )
            )
            mItem2.addAccessoryCustomView(img2)
        } else if (emailFine == 0) {
            var img2: ImageView = ImageView(context)
            img2.setImageDrawable(
                ContextCompat.getDrawable(
                    context!!,
                    R.drawable.security_badge_small_2
                )
            )
            mItem2.addAccessoryCustomView(img2)
            // A failed row is dimmed with alpha 178 of 255 (about 70%) and gray text only when the
            // row before it also failed; for example, network 0 and email 0 dims the email row.
            if (networkFine == 0) {
                img2.setImageAlpha(178)
                val txt2: TextView = mItem2.getTextView()
                txt2.setTextColor(ContextCompat.getColor(context!!, R.color.COLOR_GRAY2))
            }
        } else {
            mItem2.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_NONE)
        }

        var mSection2 = QMUIGroupListView.newSection(context).addItemView(
            mItem2,
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The email screen opens only when email is not linked and the network check
                    // passed; a -1 on either flag blocks the click.
                    if (emailFine == 0 && networkFine == 1) {
                        val fragment = EmailFragment()
                        startFragment(fragment)
                    }
                }
            }
        )
        mSection2.addTo(mGroupListView)

        var mItem3: QMUICommonListItemView = mGroupListView.createItemView(
            resources.getString(R.string.Connect_cloud_service)
        )

        mItem3.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.settings_cloud))
        mItem3.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM)

        val txt3: TextView = mItem3.getTextView()
        txt3.setTextColor(ContextCompat.getColor(context!!, R.color.COLOR_BACK_TEXT))

        if (premiumFine == 1) {
            var img3: ImageView = ImageView(context)
            img3.setImageDrawable(
                ContextCompat.getDrawable(
                    context!!,
                    R.drawable.security_badge_small_1
                )
            )
            mItem3.addAccessoryCustomView(img3)
        } else if (premiumFine == 0) {
            var img3: ImageView = ImageView(context)
            img3.setImageDrawable(
                ContextCompat.getDrawable(
                    context!!,
                    R.drawable.security_badge_small_2
                )
            )
            mItem3.addAccessoryCustomView(img3)
            // The cloud row dims on the email flag, following the network-to-email pattern above.
            if (emailFine == 0) {
                img3.setImageAlpha(178)
                val txt3: TextView = mItem3.getTextView()
                txt3.setTextColor(ContextCompat.getColor(context!!, R.color.COLOR_GRAY2))
            }
        } else {
            mItem3.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_NONE)
        }

        var mSection3 = QMUIGroupListView.newSection(context).addItemView(
            mItem3,
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Each later row opens its screen only when its own flag is 0 and the previous
                    // row's flag is 1, so the steps are meant to be done in order.
                    if (premiumFine == 0 && emailFine == 1) {
                        val fragment = PremiumFragment()
                        startFragment(fragment)
                    }
                }
            }
        )
        mSection3.addTo(mGroupListView)

        var mItem4: QMUICommonListItemView = mGroupListView.createItemView(
            resources.getString(R.string.Master_Password)
        )

        mItem4.setImageDrawable(
            ContextCompat.getDrawable(
                context!!,
                R.drawable.settings_masterpassword
            )
        )
        mItem4.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM)

        val txt4: TextView = mItem4.getTextView()
        txt4.setTextColor(ContextCompat.getColor(context!!, R.color.COLOR_BACK_TEXT))

        if (passwordFine == 1) {
            var img4: ImageView = ImageView(context)
            img4.setImageDrawable(
                ContextCompat.getDrawable(
                    context!!,
                    R.drawable.security_badge_small_1
                )
            )
            mItem4.addAccessoryCustomView(img4)
        } else if (passwordFine == 0) {
            var img4: ImageView = ImageView(context)
            img4.setImageDrawable(
                ContextCompat.getDrawable(
                    context!!,
                    R.drawable.security_badge_small_2
                )
            )
            mItem4.addAccessoryCustomView(img4)
            // The password row dims on the premium flag.
            if (premiumFine == 0) {
                img4.setImageAlpha(178)
                val txt4: TextView = mItem4.getTextView()
                txt4.setTextColor(ContextCompat.getColor(context!!, R.color.COLOR_GRAY2))
            }
        } else {
            mItem4.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_NONE)
        }

        var mSection4 = QMUIGroupListView.newSection(context).addItemView(
            mItem4,
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (passwordFine == 0 && premiumFine == 1) {
                        val fragment = PasswordFragment()
                        startFragment(fragment)
                    }
                }
            }
        )
        mSection4.addTo(mGroupListView)
    }

    /**
     * First link of the check chain; its flag comes straight from HttpHelper.checkNetwork for the
     * current context.
     */
    private fun checkNetword() {
        if (!HttpHelper.getInstance().checkNetwork(context)) {
            networkFine = 0
        } else {
            networkFine = 1
        }

        // Rebuilding here makes the network badge appear before the next check is due.
        initList()
        // The checks run as a chain: network, then email after 500 ms, premium after another 300
        // ms, password after another 300 ms. That is 1100 ms in all, inside the 2000 ms progress
        // animation, so the flags are normally set before onAnimationEnd scores them. A step due
        // after the screen has been left does nothing.
        Handler().postDelayed(runEmail, 500)
    }

    /**
     * A null email and an empty email both count as not linked; "" gives 0 and any non-empty
     * string gives 1.
     */
    private fun checkEmail() {
        if (DataHelper.getInstance().strEmail == null) {
            emailFine = 0
        } else {
            val strEmail: String = DataHelper.getInstance().strEmail
            if (strEmail.length == 0) {
                emailFine = 0
            } else {
                emailFine = 1
            }
        }

        initList()
        Handler().postDelayed(runPremium, 300)
    }

    private fun checkPremium() {
        // Only PayState.Success counts; every other state gives 0.
        if (DataHelper.getInstance().payState != DataHelper.PayState.Success) {
            premiumFine = 0
        } else {
            premiumFine = 1
        }

        initList()
        Handler().postDelayed(runPassword, 300)
    }

    /**
     * Last link of the chain: it uses the same null-or-empty rule as the email check and posts
     * nothing further.
     */
    private fun checkPassword() {
        if (DataHelper.getInstance().strPassword == null) {
            passwordFine = 0
        } else {
            val strPassword: String = DataHelper.getInstance().strPassword
            if (strPassword.length == 0) {
                passwordFine = 0
            } else {
                passwordFine = 1
            }
        }

        initList()
    }

    /**
     * Runs on every resume and hides the previous score, so the score is always worked out again
     * from the current flags.
     */
    private fun checkSafe() {
        lblScore.visibility = View.INVISIBLE
        imgScore.visibility = View.INVISIBLE
        circleProgressView.visibility = View.VISIBLE

        // Resetting to 0 makes the ring fill from empty on every resume instead of starting where
        // the last run stopped.
        circleProgressView.setProgress(0f)
        circleProgressView.setProgressWithAnimation(100f, 2000)

        // The listener is added once; later resumes reuse it.
        if (!scoreListened) circleProgressView.addAnimationListener(
            object : ProgressAnimationListener {
                // Weights are network 10, email 30, cloud 40 and password 20, summing to 100. For
                // example, network, email and password passed with cloud failed gives 10+30+20 =
                // 60.
                override fun onAnimationEnd() {
                    // Any exception in this block, such as a null badge reaching badge!!, skips
                    // the rest, leaving the ring visible and the score hidden.
                    try {
                        var score: Int = 0
                        if (networkFine == 1) {
                            score += 10
                        }

                        if (emailFine == 1) {
                            score += 30
                        }

                        if (premiumFine == 1) {
                            score += 40
                        }

                        if (passwordFine == 1) {
                            score += 20
                        }

                        val badge: VectorDrawableCompat? =
                            VectorDrawableCompat.create(
                                resources,
                                R.drawable.vector_security_badge,
                                null
                            )

                        // Only a full 100 gets the high tint. Scores below 60 get the low tint,
                        // and 60 to 90 get the middle tint, so the 60 from the example above is
                        // middle while 40 (network plus email) is low.
                        if (score == 100) {
                            badge!!.setTint(resources.getColor(R.color.COLOR_SAFE_HIGH))
                        } else if (score < 60) {
                            badge!!.setTint(resources.getColor(R.color.COLOR_SAFE_LOW))
                        } else {
                            badge!!.setTint(resources.getColor(R.color.COLOR_SAFE_MIDDLE))
                        }

                        // The label and badge replace the progress ring in the same spot, so the
                        // ring is hidden as they appear.
                        lblScore.visibility = View.VISIBLE
                        lblScore.setText(score.toString())
                        imgScore.setImageDrawable(badge)
                        imgScore.visibility = View.VISIBLE
                        circleProgressView.visibility = View.INVISIBLE

                        // Both scales pivot on the view's centre (0.5 of its own width and
                        // height); the first grows from 0.01 to 1.2 over 500 ms and the second
                        // goes from 1.2 to 1.0 over 200 ms.
                        var mShowAnim: AnimationSet = AnimationSet(true)
                        var mShow1: ScaleAnimation =
                            ScaleAnimation(0.01f, 1.2f, 0.01f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f)
                        mShow1.setDuration(500)
                        mShowAnim.addAnimation(mShow1)

                        var mShow2: ScaleAnimation =
                            ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f)
                        mShow2.setDuration(200)
                        mShowAnim.addAnimation(mShow2)
                        imgScore.startAnimation(mShowAnim)
                    } catch (e: Exception) {
                    }
                }

                override fun onValueChanged(value: Float) {

                }
            }
        )
        scoreListened = true

        checkNetword()
    }

    /**
     * Each step is a field, so checkEmail, checkPremium and checkPassword post the same instance
     * every time they run.
     */
    private val runEmail = Runnable {
        if (isAdded) checkEmail()
    }

    private val runPremium = Runnable {
        if (isAdded) checkPremium()
    }

    private val runPassword = Runnable {
        if (isAdded) checkPassword()
    }

    /**
     * Flags are not reset to -1 here, so on return from the email, cloud or password screen the
     * old badges stay until each check in the chain runs again.
     */
    override fun onResume() {
        super.onResume()

        checkSafe()
    }

    override fun canDragBack(): Boolean {
        return true
    }

    companion object {
        private val TAG = SecurityFragment::class.java.simpleName
    }
}
