/*
 * Hosts a three-tab waybill screen whose tabs swap child fragments inside one frame container.
 * onCreateView builds the tabs from mTitles, sizes the status-bar filler, wires tab selection to
 * onChanger and shows the first tab. onChanger and turnOrder follow one pattern: hideFragments
 * hides every child created so far, then the wanted child is created and added on first use, or
 * shown and refreshed with updateListView later.
 */
package com.qd.ui.jhdriverfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentTransaction

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.qd.jhtmsdriver.R
import com.qd.ui.base.BaseFragment
import com.qd.ui.entity.TabEntity
import com.qd.ui.jhdriverfragment.jhdriverwaybill.JhCancelBillFragment
import com.qd.ui.jhdriverfragment.jhdriverwaybill.JhDriverToPerformFragment
import com.qd.ui.jhdriverfragment.jhdriverwaybill.JhFinishBillFragment
import com.qd.ui.jhdriverfragment.jhdriverwaybill.JhInTransportFragment
import com.xuexiang.xui.utils.StatusBarUtils

import java.util.ArrayList

/**
 * 运单 fragment
 *
 */
class JhDriverWaybillFragment : BaseFragment() {
    val TAG = "JhDriverWF"

    /**
     * Each child field stays null until its child is first shown, and null tells hideFragments and
     * onChanger that the child was never added.
     */
    private var driverToPerformFragment: JhDriverToPerformFragment? = null
    private var supplyOfGoodsFragment: JhInTransportFragment? = null
    private var orderTaskFragment: JhFinishBillFragment? = null
    private var myInformationFragment: JhCancelBillFragment? = null


    private var mTabLayout: CommonTabLayout? = null
    private val mTabEntities = ArrayList<CustomTabEntity>()
    /**
     * The order of these titles fixes the positions onChanger handles: 0, 1 and 2.
     */
    private val mTitles = arrayOf("执行中", "已完成", "已取消")
    private var fillStatusBarView: View? = null//填充状态栏

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_jh_driver_waybill, null)
        mTabLayout = view.findViewById(R.id.tl_6)

        val length = mTitles.size
        // A recreated view starts the tabs anew.
        mTabEntities.clear()
        for (i in 0 until length) {
            mTabEntities.add(TabEntity(mTitles[i], 0, 0))
        }
        mTabLayout?.setTabData(mTabEntities)
        // When the layout has the filler view, it is given the status bar's height so the content
        // below starts under the bar.
        fillStatusBarView = view.findViewById(R.id.fill_status_bar_view)
        if (fillStatusBarView != null) {
            val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT
            lp.height = StatusBarUtils.getStatusBarHeight(activity)
            fillStatusBarView?.layoutParams = lp
        }
        // Reselecting the current tab does nothing; only a change of tab calls onChanger.
        mTabLayout?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                onChanger(position)
            }

            override fun onTabReselect(position: Int) {

            }
        })
        // Shows tab 0's child as soon as the view is built.
        onChanger(0)
        return view
    }


    /**
     * Only queues a hide for each child created so far, so that after the caller's show one child
     * is visible; the caller commits.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        if (null != driverToPerformFragment)
            transaction.hide(driverToPerformFragment!!)
        if (null != supplyOfGoodsFragment)
            transaction.hide(supplyOfGoodsFragment!!)
        if (null != orderTaskFragment)
            transaction.hide(orderTaskFragment!!)
        if (null != myInformationFragment)
            transaction.hide(myInformationFragment!!)
    }

    /**
     * 选中第一个标签并显示待执行运单
     */
    fun turnOrder() {
        // Selects tab 0 but shows JhDriverToPerformFragment, a different child from the one
        // onChanger(0) shows; hideFragments also covers it, so any later tab switch hides it.
        mTabLayout?.currentTab = 0
        val transaction = childFragmentManager.beginTransaction()
        hideFragments(transaction)
        // The first call creates and adds the child; later calls only show it and ask it to reload
        // its list.
        if (driverToPerformFragment == null) {
            driverToPerformFragment = JhDriverToPerformFragment()
            transaction.add(R.id.frame_layout, driverToPerformFragment!!)
            transaction.show(driverToPerformFragment!!)
        } else {
            transaction.show(driverToPerformFragment!!)
            driverToPerformFragment?.updateListView()
        }
        transaction.commit()


    }

    /**
     * Example: selecting position 1 the first time hides any visible child, then creates
     * JhFinishBillFragment and adds it to frame_layout. Selecting 1 again shows the same instance
     * and calls updateListView. A position outside 0 to 2 only hides every child. The result is
     * always true.
     */
    fun onChanger(position: Int): Boolean {
        val transaction = childFragmentManager.beginTransaction()
        hideFragments(transaction)

        if (position == 0) {
            // 执行中
            if (supplyOfGoodsFragment == null) {
                supplyOfGoodsFragment = JhInTransportFragment()
                transaction.add(R.id.frame_layout, supplyOfGoodsFragment!!)
                transaction.show(supplyOfGoodsFragment!!)
            } else {
                transaction.show(supplyOfGoodsFragment!!)
                supplyOfGoodsFragment?.updateListView()
            }
        } else if (position == 1) {
            // 已完成
            if (orderTaskFragment == null) {
                orderTaskFragment = JhFinishBillFragment()
                transaction.add(R.id.frame_layout, orderTaskFragment!!)
                transaction.show(orderTaskFragment!!)
            } else {
                transaction.show(orderTaskFragment!!)
                orderTaskFragment?.updateListView()
            }
        } else if (position == 2) {
            // 已取消
            if (myInformationFragment == null) {
                myInformationFragment = JhCancelBillFragment()
                transaction.add(R.id.frame_layout, myInformationFragment!!)
                transaction.show(myInformationFragment!!)
            } else {
                transaction.show(myInformationFragment!!)
                myInformationFragment?.updateListView()
            }
        }
        // The queued hides and the show take effect together as one transaction.
        transaction.commit()
        return true
    }
}
