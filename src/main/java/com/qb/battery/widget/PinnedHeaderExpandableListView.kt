/*
 * Keeps one header view from OnHeaderUpdateListener that is never added as a child. updateHeader
 * lets the listener bind it to the first visible group, measures it to the list width and lays it
 * out at the top, and dispatchDraw paints it over the rows. The header is refreshed on every
 * layout and every scroll callback. Touches on the header are consumed, and an ACTION_UP toggles
 * its group unless the group-click listener handles it.
 */
package com.qb.battery.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ExpandableListView

/**
 * An ExpandableListView that draws the header of the first visible group pinned over its top.
 */
class PinnedHeaderExpandableListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.expandableListViewStyle
) : ExpandableListView(context, attrs, defStyleAttr), AbsListView.OnScrollListener {

    interface OnHeaderUpdateListener {
        /**
         * Null means no pinned header is drawn.
         */
        fun getPinnedHeader(): ViewGroup?

        fun updatePinnedHeader(headerView: ViewGroup?, firstVisibleGroupPos: Int)

        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    private var headerView: ViewGroup? = null
    private var headerUpdateListener: OnHeaderUpdateListener? = null
    private var groupClickListener: OnGroupClickListener? = null
    private var isHeaderGroupClickable = true
    /**
     * Starts at -1, so nothing is pinned or tappable before the first updateHeader.
     */
    private var firstVisibleGroupPos = -1

    init {
        // The list is its own scroll listener; another setOnScrollListener call would replace it
        // and stop the header updates.
        setOnScrollListener(this)
    }

    fun setOnHeaderUpdateListener(listener: OnHeaderUpdateListener?) {
        headerUpdateListener = listener
        headerView = listener?.getPinnedHeader()
        headerView?.let {
            // A default is set because measureChild reads the header's layoutParams.
            if (it.layoutParams == null) {
                it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            }
        }
        updateHeader()
    }

    /**
     * With isHeaderGroupClickable, a tap on the pinned header acts as a tap on its group.
     */
    fun setOnGroupClickListener(listener: OnGroupClickListener?, isHeaderGroupClickable: Boolean) {
        groupClickListener = listener
        this.isHeaderGroupClickable = isHeaderGroupClickable
        super.setOnGroupClickListener(listener)
    }

    private fun updateHeader() {
        val header = headerView ?: return
        // firstVisiblePosition counts list headers too, so it is turned into a packed position to
        // find the group.
        firstVisibleGroupPos = getPackedPositionGroup(getExpandableListPosition(firstVisiblePosition))
        headerUpdateListener?.updatePinnedHeader(header, firstVisibleGroupPos)
        // Exact width and unspecified height give the header the list's width and its own wanted
        // height.
        measureChild(header, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED)
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
        invalidate()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        updateHeader()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Group -1 means a list header (not a group) is at the top, so nothing is pinned.
        val header = headerView ?: return
        if (firstVisibleGroupPos >= 0) {
            // The header is drawn last, over the rows.
            drawChild(canvas, header, drawingTime)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val header = headerView
        // Every event inside the header's height is swallowed, DOWN and MOVE included, so the rows
        // beneath get none of them.
        if (isHeaderGroupClickable && header != null && firstVisibleGroupPos >= 0 && ev.y <= header.height) {
            if (ev.action == MotionEvent.ACTION_UP) {
                val group = firstVisibleGroupPos
                val id = expandableListAdapter.getGroupId(group)
                // A null listener, or one returning false, falls back to toggling the group.
                if (groupClickListener?.onGroupClick(this, header, group, id) != true) {
                    if (isGroupExpanded(group)) collapseGroup(group) else expandGroup(group)
                }
            }
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        updateHeader()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        headerUpdateListener?.onScrollChanged(l, t, oldl, oldt)
    }
}
