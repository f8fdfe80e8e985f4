/*
 * Sorts DownloadResult items by ascending index; compares exactly like
 * TemplateEditActivityInitViewInlinedSortedByClosure.
 */
package com.peltator.gif.ui.activity

import com.peltator.gif.mvp.presenter.DownloadResult

class TemplateEditActivityRecoveryStickersInlinedSortedByClosure : Comparator<DownloadResult> {
  override fun compare(
    o1: DownloadResult,
    o2: DownloadResult
  ) = compareValues(o1.index, o2.index)
}
