/*
 * Single callback that receives a BrandBean, which may be null.
 */
package com.peltator.gif.interfaces

import com.peltator.gif.db.BrandBean

interface SwitchBrandListener {

    fun onSwitchBrand(brandBean: BrandBean?)
}
