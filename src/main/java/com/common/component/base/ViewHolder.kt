/*
 * Wraps one root view and caches its child views by id, so repeated lookups skip findViewById.
 * Every setter goes through getView to fetch its view, then sets a single property or listener on
 * it.
 */
package com.common.component.base

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * The constructor is private, so instances are built only through create.
 */
class ViewHolder private constructor(private val convertView: View) {

    /**
     * Maps view ids to views that were already found, for this root only.
     */
    private val views: SparseArray<View>

    init {
        views = SparseArray()
    }

    companion object {
        fun create(view: View): ViewHolder {
            return ViewHolder(view)
        }
    }

    /**
     * On a cache miss this calls findViewById once and stores the result. The cast to T is
     * unchecked, so asking for the wrong type fails where the caller uses the result.
     */
    fun <T : View> getView(viewId: Int): T {
        var view: View? = views.get(viewId)
        if (view == null) {
            view = convertView.findViewById(viewId)
            this.views.put(viewId, view)
        }
        return view as T
    }

    fun setText(viewId: Int, text: String) {
        val textView = getView<TextView>(viewId)
        textView.text = text
    }

    /**
     * colorId is passed straight to setTextColor as a color value and is not resolved as a
     * resource.
     */
    fun setTextColor(viewId: Int, colorId: Int) {
        val textView = getView<TextView>(viewId)
        textView.setTextColor(colorId)
    }

    fun setImageResource(viewId: Int, resId: Int) {
        val imageView = getView<ImageView>(viewId)
        imageView.setImageResource(resId)
    }

    fun setBackgroundResource(viewId: Int, resId: Int) {
        val view = getView<View>(viewId)
        view.setBackgroundResource(resId)
    }

    fun setBackgroundColor(viewId: Int, colorId: Int) {
        val view = getView<View>(viewId)
        view.setBackgroundColor(colorId)
    }

    /**
     * A false value gives INVISIBLE, which hides the view but keeps its layout space.
     */
    fun setVisible(viewId: Int, visible: Boolean) {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * A true value gives GONE, which hides the view and also removes its layout space.
     */
    fun setGone(viewId: Int, gone: Boolean) {
        getView<View>(viewId).visibility = if (gone) View.GONE else View.VISIBLE
    }

    fun setOnClickListener(viewId: Int, listener: View.OnClickListener) {
        getView<View>(viewId).setOnClickListener(listener)
    }

}
