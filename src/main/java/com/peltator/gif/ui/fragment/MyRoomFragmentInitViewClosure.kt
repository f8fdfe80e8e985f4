/*
 * A ViewPager2 adapter for MyRoomFragment, with one page per entry in its tabs.
 */
package com.peltator.gif.ui.fragment

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * 我的房间Tab切换
 */
class MyRoomFragmentInitViewClosure(
    private val fragment: MyRoomFragment
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        return fragment.tabs.size
    }

    override fun createFragment(position: Int): Fragment {
        // With three tabs, positions 0, 1 and 2 give the GIF list, draft and activity pages. Every
        // position other than 0 and 2 gives a draft page.
        return when (position) {
            0 -> GifListFragment.newInstance()
            2 -> MyActivityFragment.newInstance()
            else -> DraftFragment.newInstance()
        }
    }
}
