/*
 * Shows the VIP purchase screen: the price plans, the user's login and VIP state, and the entry
 * point to payment. initView attaches the purchase and login presenters and builds both lists.
 * initData starts an asynchronous price load whose result comes back through onLoadedPricesSuccess
 * into mPriceAdapter. onResume redraws the avatar and labels from the values stored in
 * PreferencesUtil ("openid", "avatar_url", "vip", "vip_end"). Taps go through onClick: with no
 * openid the login sheet opens, otherwise the pay-way dialog passes the chosen plan to
 * mPurchasePresenter.pay. Results come back through the PurchaseContract and LoginContract
 * callbacks, onActivityResult must be forwarded to the login presenter, and onDestroy detaches
 * both presenters.
 */
package com.peltator.user.purchase

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.common.component.base.BaseActivity
import com.common.component.umeng.UmengEvent
import com.common.component.utils.AntiShake
import com.common.component.utils.GlideUtils
import com.common.component.utils.PreferencesUtil
import com.common.component.utils.ToastUtils
import com.ralledor.pay.sign.PriceBean
import com.peltator.user.R
import com.peltator.user.login.ExitLoginDialog
import com.peltator.user.login.FeedbackActivity
import com.peltator.user.login.LoginContract
import com.peltator.user.login.LoginDialog
import com.peltator.user.login.LoginPresenter
import com.peltator.user.login.UserLogoutActivity

/**
 * 购买VIP界面
 */
class PurchaseActivity : BaseActivity(), View.OnClickListener,
    PurchaseContract.View, LoginContract.View {

    /**
     * 价格列表
     */
    private lateinit var mPriceAdapter: PriceAdapter

    /**
     * 管理支付的presenter
     */
    private val mPurchasePresenter by lazy { PurchasePresenter() }

    /**
     * 管理登录的Presenter
     */
    private val mLoginPresenter by lazy { LoginPresenter() }

    override fun layoutId(): Int {
        return R.layout.activity_purchase
    }

    /**
     * The load is asynchronous, so the list stays empty until onLoadedPricesSuccess or
     * onLoadPricesFail is called.
     */
    override fun initData() {
        // 加载价格表
        mPurchasePresenter.loadPrices()
    }

    /**
     * tv_vip_expires and tv_user_label get their listeners in initVipStatus instead, which sets
     * them again on every refresh.
     */
    override fun initListener() {
        fv<ImageView>(R.id.iv_purchase_back).setOnClickListener(this)
        fv<ImageView>(R.id.iv_avatar).setOnClickListener(this)
        fv<TextView>(R.id.tv_pay).setOnClickListener(this)
    }

    override fun initView() {
        // Both presenters need a view attached before any of their calls can report back;
        // onDestroy detaches them again.
        mPurchasePresenter.attachView(this)
        mLoginPresenter.attachView(this)

        // This creates mPriceAdapter, a lateinit field, so it has to run before any price callback
        // or pay tap reads the adapter.
        initMealLayout()

        // 加载VIP尊享特权
        initPrivilege()
    }

    /**
     * 加载VIP特权
     */
    private fun initPrivilege() {
        // The horizontal list reports that it cannot scroll vertically and has nested scrolling
        // turned off, so vertical drags go to the parent layout.
        fv<RecyclerView>(R.id.rv_privilege).layoutManager =
            object : LinearLayoutManager(this@PurchaseActivity, HORIZONTAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        fv<RecyclerView>(R.id.rv_privilege).setHasFixedSize(true)
        fv<RecyclerView>(R.id.rv_privilege).isNestedScrollingEnabled = false
        fv<RecyclerView>(R.id.rv_privilege).adapter = PrivilegeAdapter()
    }

    /**
     * Runs each time the screen comes back to the front, for example after UserLogoutActivity, so
     * the header matches the stored login state.
     */
    override fun onResume() {
        super.onResume()
        initUserInfo()
        initVipStatus()
    }

    /**
     * 加载用户信息
     */
    private fun initUserInfo() {
        // There are three cases: with no openid the default VIP avatar is shown; when logged in
        // with an avatar_url the URL is loaded as a circle image; when logged in with no URL the
        // ImageView keeps whatever it already showed.
        if (TextUtils.isEmpty(PreferencesUtil.getString("openid"))) {
            // 还没有登录
            fv<ImageView>(R.id.iv_avatar).setImageResource(R.mipmap.ic_vip_avatar)
        } else if (!TextUtils.isEmpty(PreferencesUtil.getString("avatar_url"))) {
            var url = PreferencesUtil.getString("avatar_url")
            GlideUtils.loadCircleImage(this, url, fv<ImageView>(R.id.iv_avatar))
        }
    }

    /**
     * 刷新用户的VIP状态
     */
    private fun initVipStatus() {
        fv<TextView>(R.id.tv_vip_expires).setOnClickListener(this)
        fv<TextView>(R.id.tv_user_label).setOnClickListener(this)

        // An empty "openid" is how the whole class tells that the user is not logged in.
        if (TextUtils.isEmpty(PreferencesUtil.getString("openid"))) {
            // 还没有登录
            fv<TextView>(R.id.tv_user_label).setTextColor(Color.parseColor("#777777"))
            fv<TextView>(R.id.tv_user_label).text = "未登录"
            // Assigning paint.flags replaces the whole bitmask. So the logged-out prompt is drawn
            // underlined only, and the logged-in branch, which assigns ANTI_ALIAS_FLAG, removes
            // the underline again.
            fv<TextView>(R.id.tv_vip_expires).paint.flags = Paint.UNDERLINE_TEXT_FLAG
            fv<TextView>(R.id.tv_vip_expires).text = "点击登录账号"
            fv<TextView>(R.id.problem_tv).visibility = View.GONE
        } else {
            fv<TextView>(R.id.tv_vip_expires).paint.flags = Paint.ANTI_ALIAS_FLAG
            // "vip" defaults to false when it is missing, so a logged-in user with no stored flag
            // is shown as a non-member.
            if (PreferencesUtil.getBoolean("vip", false)) {
                // 已经是VIP
                fv<TextView>(R.id.tv_user_label).setTextColor(Color.parseColor("#DFC18D"))
                fv<TextView>(R.id.tv_user_label).text = "尊贵会员"

                // The stored "vip_end" value is passed as the format argument of text_vip_end.
                fv<TextView>(R.id.tv_vip_expires).text = getString(
                    R.string.text_vip_end, PreferencesUtil.getString("vip_end")
                )

                // problem_tv is visible only in this branch, for logged-in VIP users.
                fv<TextView>(R.id.problem_tv).visibility = View.VISIBLE
            } else {
                // 非VIP
                fv<TextView>(R.id.tv_user_label).setTextColor(Color.parseColor("#777777"))
                fv<TextView>(R.id.tv_user_label).text = "非会员"
                fv<TextView>(R.id.tv_vip_expires).text = "限时优惠活动进行中"

                fv<TextView>(R.id.problem_tv).visibility = View.GONE
            }
        }
    }

    /**
     * 加载套餐
     */
    private fun initMealLayout() {
        fv<RecyclerView>(R.id.rv_price).layoutManager =
            object : LinearLayoutManager(this@PurchaseActivity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

        // The adapter starts with an empty list and is filled later by onLoadedPricesSuccess.
        mPriceAdapter = PriceAdapter(ArrayList())
        // The tap only records selectedPosition; showPayDialog later reads the selection.
        // Analytics events exist only for positions 0 and 1, and because PurchaseModel sorts
        // prices from high to low, position 0 is the most expensive plan.
        mPriceAdapter.setOnItemClickListener { adapter, _, position ->
            // 选中这个item
            (adapter as PriceAdapter).selectedPosition = position

            when (position) {
                0 -> {
                    UmengEvent.onEvent("click_vip_year")
                }
                1 -> {
                    UmengEvent.onEvent("click_vip_1month")
                }
            }
        }

        fv<RecyclerView>(R.id.rv_price).adapter = mPriceAdapter
    }

    override fun onClick(v: View) {
        // When AntiShake.check returns true for this view id, the tap is dropped before any branch
        // runs.
        if (AntiShake.check(v.id)) {
            return
        }

        when (v.id) {
            R.id.iv_purchase_back -> {
                // 返回
                finish()
            }
            // The avatar and the expiry text share one action: log in when logged out, or offer
            // logout when logged in.
            R.id.iv_avatar, R.id.tv_vip_expires -> {
                loginOrLogout()
            }
            R.id.tv_logout -> {
                UserLogoutActivity.launch(this, PreferencesUtil.getString("openid"))
            }
            R.id.tv_pay -> {
                loginOrPay()
            }
        }
    }

    /**
     * 意见反馈
     */
    private fun openFeedback() {
        startActivity(Intent(this, FeedbackActivity::class.java))
    }

    /**
     * 复制QQ号到剪切板
     */
    private fun clipQQNumber() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val mClipData: ClipData = ClipData.newPlainText("Label", "123456789")
        // 将ClipData内容放到系统剪贴板里。
        clipboard.setPrimaryClip(mClipData)
        ToastUtils.showShort(
            applicationContext,
            getString(R.string.text_contact_qq) + "123456789" + "已复制"
        )
    }

    /**
     * 判断当前登录状态和展示对应的按钮
     */
    private fun loginOrLogout() {
        // With no openid, a bottom login sheet opens over a 0.5 dim. The WeChat and QQ choices go
        // to mLoginPresenter, and the outcome returns through the LoginContract callbacks below.
        if (TextUtils.isEmpty(PreferencesUtil.getString("openid"))) {
            // 还没登录，展示登录面板
            LoginDialog.newInstance()
                .setLoginListener(object : LoginDialog.LoginListener {
                    override fun onLoginWx() {
                        mLoginPresenter.loginWithWX(this@PurchaseActivity)
                    }

                    override fun onLoginQQ() {
                        mLoginPresenter.loginWithQQ(this@PurchaseActivity)
                    }
                })
                .setShowBottom(true)
                .setDimAmout(0.5f)
                .show(supportFragmentManager)
        } else {
            // 已经登录了，就退出登录
            showLogoutDialog()
        }
    }

    /**
     * 判断用户状态，然后展示对应的支付界面
     */
    private fun loginOrPay() {
        // Uses the same login gate as loginOrLogout, but a logged-in user goes on to payment
        // instead of logout.
        if (TextUtils.isEmpty(PreferencesUtil.getString("openid"))) {
            // 还没登录，展示登录面板
            LoginDialog.newInstance()
                .setLoginListener(object : LoginDialog.LoginListener {
                    override fun onLoginWx() {
                        mLoginPresenter.loginWithWX(this@PurchaseActivity)
                    }

                    override fun onLoginQQ() {
                        mLoginPresenter.loginWithQQ(this@PurchaseActivity)
                    }
                })
                .setShowBottom(true)
                .setDimAmout(0.5f)
                .show(supportFragmentManager)
        } else {
            // 已经登录了，就展示开通VIP面板
            showPayDialog()
        }
    }

    /**
     * 展示选择支付方式的Dialog
     */
    private fun showPayDialog() {
        val price = mPriceAdapter.getSelectedPrice()
        // With no selected price, the bad-network toast is shown and no dialog opens.
        if (price == null) {
            ToastUtils.showShort(applicationContext, this.getString(R.string.taost_bad_net))
            return
        }

        val payWayDialog = PayWayDialog(this)
        payWayDialog.setListener(object : PayWayDialog.OnPayWaySelectListener {
            override fun onPayWaySelected(payWay: PayWayDialog.PayWay) {
                // The price selected when the dialog opened is captured here, and the outcome
                // returns through onPaySuccess or onPayFailed.
                mPurchasePresenter.pay(price, payWay)
            }
        })
        payWayDialog.show()
        payWayDialog.setAmount(price.price)
    }

    /**
     * 退出登录
     */
    private fun showLogoutDialog() {
        val exitLoginDialog = ExitLoginDialog(this)
        exitLoginDialog.show()
        // The dismiss listener refreshes the header every time the dialog closes, whether or not
        // the user actually logged out.
        exitLoginDialog.setOnDismissListener(DialogInterface.OnDismissListener {
            // 刷新登录状态
            initVipStatus()
            initUserInfo()
        })
    }

    override fun getCurActivity(): Activity {
        return this
    }

    /**
     * This screen shows no loading indicator, so both loading hooks do nothing.
     */
    override fun showLoading(message: String) {
        // do nothing
    }

    override fun dismissLoading() {
        // do nothing
    }

    override fun showLoginSuccess() {
        Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show()
    }

    override fun showLoginFailed() {
        Toast.makeText(this, R.string.login_fail, Toast.LENGTH_SHORT).show()
    }

    override fun showLoginCanceled() {
        // do nothing
    }

    /**
     * Only the VIP labels are refreshed here; the avatar is refreshed when onGetUserInfoSuccess
     * arrives. Both the register and login events are sent with the stored openid.
     */
    override fun onLoginWebSuccess() {
        initVipStatus()
        // 统计用户注册
        UmengEvent.register(
            this,
            PreferencesUtil.getString("openid")
        )
        // 统计用户登录
        UmengEvent.login(
            this,
            PreferencesUtil.getString("openid")
        )
    }

    override fun onLoginWebFailure() {
        // do nothing
    }

    override fun onGetUserInfoSuccess() {
        initUserInfo()
    }

    override fun onGetVipInfoSuccess() {
        initVipStatus()
    }

    override fun onPaySuccess() {
        // The event is chosen from the selection at the moment payment succeeds; any position
        // other than 0 or 1 sends no event.
        when (mPriceAdapter.selectedPosition) {
            0 -> {
                UmengEvent.onEvent("buy_vip_year")
            }
            1 -> {
                UmengEvent.onEvent("buy_vip_1month")
            }
        }

        ToastUtils.showShort(this, "支付成功")
    }

    override fun onPayFailed(error: String?) {
        // When no error text is given, the default "支付失败" message is shown.
        ToastUtils.showShort(this, error?:"支付失败")
    }

    override fun onLoadedPricesSuccess(prices: List<PriceBean>) {
        mPriceAdapter.setList(prices)
    }

    override fun onLoadPricesFail(msg: String) {
        ToastUtils.showShort(this, msg)
    }


    /**
     * Login flows started through mLoginPresenter can report back as activity results, so they are
     * passed on to the presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mLoginPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPurchasePresenter.detachView()
        mLoginPresenter.detachView()
    }
}
