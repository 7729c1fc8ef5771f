/*
 * Hosts JhBigGodsFragment inside the cargo_supply_container of its own layout.
 */
package com.qd.ui.jhdriverfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qd.jhtmsdriver.R
import com.qd.ui.base.BaseFragment
import com.qd.ui.jhdriverfragment.jhdrivercargosupply.JhBigGodsFragment

/** The cargo supply tab: it shows the bulk cargo waybill form. */
class JhDriverCargoSupplyFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_jh_driver_cargo_supply, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The child is added only on first creation. After recreation the child manager restores
        // the existing child, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().add(R.id.cargo_supply_container, JhBigGodsFragment()).commit()
        }
    }
}
