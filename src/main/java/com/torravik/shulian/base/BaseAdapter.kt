/*
 * RecyclerView adapter over a list the caller owns. Each row's view type is a layout resource id,
 * which onCreateViewHolder inflates directly. bindData fills the row. The click listeners set at
 * bind time look up the row's current position when they fire. ViewHolder caches each child view
 * it finds.
 */
package com.torravik.shulian.base

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * A list over the caller's own ArrayList: change it, then notify. Each item uses layoutId, or the
 * layout that multipleType picks for it.
 */
abstract class BaseAdapter<T>(
    protected val mContext: Context,
    private val data: ArrayList<T>,
    private val layoutId: Int,
    private val multipleType: MultipleType<T>? = null
) : RecyclerView.Adapter<BaseAdapter.ViewHolder>() {

    /**
     * Multi-layout form: the layoutId of 0 is never read, because multipleType is non-null and
     * supplies every view type.
     */
    constructor(context: Context, data: ArrayList<T>, multipleType: MultipleType<T>) :
            this(context, data, 0, multipleType)

    var onItemClickListener: OnItemClickListener? = null

    private var onItemLongClickListener: OnItemLongClickListener? = null

    abstract fun bindData(holder: ViewHolder, data: T, position: Int)

    fun getMData(): List<T> = data

    /**
     * The property onItemClickListener already produces a JVM setter setOnItemClickListener with
     * this signature, so this function is renamed to onItemClick on the JVM to avoid a clash.
     */
    @JvmName("onItemClick")
    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener) {
        onItemLongClickListener = listener
    }

    /**
     * Example: if multipleType returns R.layout.a for an item, that id is the view type, and
     * onCreateViewHolder inflates R.layout.a. With no multipleType, every row uses layoutId.
     */
    override fun getItemViewType(position: Int): Int =
        multipleType?.getLayoutId(data[position], position) ?: layoutId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindData(holder, data[position], position)
        holder.itemView.setOnClickListener {
            // The position is read when the click happens, not when the row was bound, so a row
            // that has moved still reports its current item. NO_POSITION, for example while a row
            // is being removed, is ignored.
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) {
                onItemClickListener?.onItemClick(data[index], index, it)
            }
        }
        holder.itemView.setOnLongClickListener {
            val index = holder.adapterPosition
            // The long click is consumed only when a listener exists and returns true. Otherwise
            // false lets the event go on.
            index != RecyclerView.NO_POSITION &&
                    onItemLongClickListener?.onItemLongClick(data[index], index) == true
        }
    }

    override fun getItemCount(): Int = data.size

    interface MultipleType<T> {
        fun getLayoutId(item: T, position: Int): Int
    }

    interface OnItemClickListener {
        fun onItemClick(obj: Any?, position: Int, view: View)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(obj: Any?, position: Int): Boolean
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val views = SparseArray<View>()

        @Suppress("UNCHECKED_CAST")
        fun <T : View?> getView(viewId: Int): T {
            // Each id is searched once and then served from the cache. A lookup that finds nothing
            // stores null, so the search runs again on the next call. A wrong T fails with
            // ClassCastException where the caller uses the view.
            var view = views.get(viewId)
            if (view == null) {
                view = itemView.findViewById(viewId)
                views.put(viewId, view)
            }
            return view as T
        }

        fun setText(viewId: Int, text: CharSequence) {
            getView<TextView>(viewId).text = text
        }

        fun setTextColor(viewId: Int, color: Int) {
            getView<TextView>(viewId).setTextColor(color)
        }

        fun setVisibility(viewId: Int, visibility: Int) {
            getView<View>(viewId).visibility = visibility
        }

        fun setImage(viewId: Int, resId: Int) {
            getView<ImageView>(viewId).setImageResource(resId)
        }

        fun setOnClickListener(viewId: Int, listener: View.OnClickListener) {
            getView<View>(viewId).setOnClickListener(listener)
        }
    }
}
