/*
 * Shows the saved GIF drafts from the app database as a vertical list, and lets the user reopen or
 * delete each one. initView builds the RecyclerView first, so the adapter exists before the
 * database subscription in addDisposable delivers rows on the main thread. allDrafts is the one
 * list shared by the adapter, the click handlers and deletion, so each change to it is followed by
 * notifyDataSetChanged. Subscriptions collected in compositeDisposable are cleared in
 * onDestroyView.
 */
package com.peltator.gif.ui.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.component.base.BaseFragment
import com.common.component.utils.FileUtils
import com.peltator.gif.R
import com.peltator.gif.db.AppDatabase
import com.peltator.gif.db.bean.GifRecover
import com.peltator.gif.ui.activity.GifRecoverActivity
import com.peltator.gif.ui.adapter.DraftListAdapter
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.Serializable

class DraftFragment : BaseFragment() {
    private lateinit var draftAdapter: DraftListAdapter
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Backs the adapter directly, and the handlers index it by adapter position.
     */
    private val allDrafts: MutableList<GifRecover> = ArrayList()
    override fun getLayoutId(): Int {
        return R.layout.fragment_draft
    }

    /**
     * initRecyclerView must run before the subscription, because its callback calls
     * notifyDataSetChanged on draftAdapter, which is lateinit.
     */
    override fun initView() {
        initRecyclerView()
        activity?.let {
            addDisposable(
                AppDatabase.getInstance(it.applicationContext).gifRecoverDao()
                    .loadAllGifRecover()
            ) { gifRecovers: Array<GifRecover>? ->
                if (gifRecovers?.isNotEmpty() == true) {
                    // view can be null if an emission arrives after the view is gone, hence the
                    // safe calls.
                    view?.findViewById<View>(R.id.tv_empty_data)?.visibility = View.GONE
                    // Clearing before adding replaces the whole list on each emission, so rows
                    // from earlier emissions are not duplicated.
                    allDrafts.clear()
                    allDrafts.addAll(gifRecovers.toList())
                    draftAdapter.notifyDataSetChanged()
                } else {
                    // An empty or null result only shows the empty label, and allDrafts and the
                    // adapter keep whatever they already held.
                    view?.findViewById<View>(R.id.tv_empty_data)?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun lazyLoad() {}

    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }

    private fun initRecyclerView() {
        draftAdapter = DraftListAdapter(allDrafts)
        // requireView throws if the fragment's view does not exist yet, so this setup depends on
        // initView running after view creation.
        requireView().findViewById<RecyclerView>(R.id.draft_rv)!!.adapter = draftAdapter
        requireView().findViewById<RecyclerView>(R.id.draft_rv)!!.layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        addListener()
    }

    private fun addListener() {
        draftAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val intent = Intent(activity, GifRecoverActivity::class.java)
            // The whole draft travels under transport_draft, and video drafts also carry their
            // videoUrl as extra_video_path.
            intent.putExtra("transport_draft", allDrafts.getOrNull(position) as Serializable?)
            allDrafts.getOrNull(position)?.let {
                if (it.isVideo) {
                    intent.putExtra(
                        "extra_video_path",
                        allDrafts.getOrNull(position)?.videoUrl
                    )
                }
            }
            startActivity(intent)
        }
        // Child clicks fire only for views registered here, so the more icon needs this call
        // before its listener can receive clicks.
        draftAdapter.addChildClickViewIds(R.id.img_draft_more)
        draftAdapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            when (view.id) {
                R.id.img_draft_more -> {
                    showQuitDialog(allDrafts.getOrNull(position))
                }
            }
        }
        // Returning true marks the long press as handled.
        draftAdapter.setOnItemLongClickListener { adapter, view, position ->
            showQuitDialog(allDrafts.getOrNull(position))
            true
        }
    }

    /**
     * For non-video drafts each path in gifPaths is deleted from storage, while video drafts lose
     * only their database row. A null draft deletes nothing but still refreshes the list when the
     * activity exists.
     */
    private fun deleteDraftFromDb(draft: GifRecover?) {
        draft?.let {
            if (it.isVideo.not()) {
                for (path in it.gifPaths) {
                    FileUtils.deleteDirWithFile(File(path))
                }
            }
        }
        activity?.let {
            draft?.let { recover ->
                AppDatabase.getInstance(it.applicationContext).gifRecoverDao()
                    .deleteUDraft(recover)
                allDrafts.remove(recover)
            }
            draftAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Both buttons share one listener that tells them apart by the which code, and deletion
     * happens only on the positive button.
     */
    private fun showQuitDialog(draft: GifRecover?) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(getString(R.string.tip_delete_draft))
        // -2: negative button, -1: positive button
        val dialogInterface = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                -2 -> dialog.dismiss()
                -1 -> {
                    dialog.dismiss()
                    deleteDraftFromDb(draft)
                }
                else -> {
                }
            }
        }
        builder.setPositiveButton(R.string.dialog_delete, dialogInterface)
        builder.setNegativeButton(R.string.dialog_btn_cancel, dialogInterface)
        builder.create().show()
    }

    /**
     * Work runs on the io scheduler and results reach the consumer on the main thread, so the
     * consumer may touch views. Adding the subscription to compositeDisposable ties its lifetime
     * to the view.
     */
    private fun <T> addDisposable(flowable: Flowable<T>, consumer: Consumer<T>) {
        compositeDisposable.add(
            flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer)
        )
    }

    companion object {
        fun newInstance(): Fragment {
            return DraftFragment()
        }
    }
}
