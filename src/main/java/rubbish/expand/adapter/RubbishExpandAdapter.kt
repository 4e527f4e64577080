/*
 * Feeds an expandable list in which each group is a StatusHolder with a label, a total size and a
 * selection icon. Each child row is an AppInfoEntity from the list at the same index in childData.
 * Both row kinds reuse recycled views through holder objects kept in the view tag. Tapping a
 * select icon changes the selected flags in these shared lists, redraws the list and posts a
 * TaskIdHolder on the default EventBus.
 */
package rubbish.expand.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import app.ad.entity.AppInfoEntity
import app.constants.TrackEvents
import app.model.TaskIdHolder
import app.state.StatusHolder
import app.util.AppUtils
import app.util.BitmapCache
import app.util.BitmapUtil
import com.qb.battery.R
import org.greenrobot.eventbus.EventBus

/**
 * groupData and childData are read by the same index, so childData must hold one child list per
 * group. The click listeners change selected flags in these lists directly.
 */
class RubbishExpandAdapter(private var context: Context,
                           var groupData: ArrayList<StatusHolder>,
                           var childData: ArrayList<ArrayList<AppInfoEntity>>)
    : BaseExpandableListAdapter() {
    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Returning false means child rows take no list selection, so the select icon's own listener
     * is the only way to change a child.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        // When childData is empty, no indexing is attempted and null is returned.
        if (childData != null && childData.size != 0) {
            return childData[groupPosition][childPosition]
        }
        return null
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // An empty childData makes every group report zero children instead of indexing past the
        // end.
        if (childData != null && childData.size != 0) {
            return childData[groupPosition].size
        }
        return 0
    }

    override fun getGroup(groupPosition: Int): Any {
        return groupData[groupPosition]
    }

    override fun getGroupCount(): Int {
        return groupData.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val groupHolder: GroupHolder
        var view: View
        // Views are looked up once at inflation, and recycled views reuse the holder stored in
        // their tag.
        if (convertView == null) {
            groupHolder = GroupHolder()
            view = LayoutInflater.from(context).inflate(R.layout.expend_rubbish_list_group, null)
            groupHolder.titleView = view.findViewById<View>(R.id.tv_title) as TextView
            groupHolder.arrowView = view.findViewById<View>(R.id.iv_arrow) as ImageView
            groupHolder.sizeView = view.findViewById<View>(R.id.tv_size) as TextView
            groupHolder.selectView = view.findViewById<View>(R.id.iv_select) as ImageView
            view.tag = groupHolder
        } else {
            groupHolder = convertView.tag as GroupHolder
            view = convertView
        }
        if (isExpanded) {
            groupHolder.arrowView?.setImageResource(R.drawable.icon_rublish_arrow_up)
        } else {
            groupHolder.arrowView?.setImageResource(R.drawable.icon_rublish_arrow_down)
        }
        val status = groupData.get(groupPosition)
        groupHolder.titleView?.text = status.label
        // The size is formatted from status.size, and any spaces in the formatted text are
        // removed.
        groupHolder.sizeView?.text = AppUtils.formatFileSize(status.size.toLong()).replace(" ", "")
        if (status.selected) {
            groupHolder.selectView?.setImageResource(R.drawable.icon_runlish_selected)
        } else {
            groupHolder.selectView?.setImageResource(R.drawable.icon_runlish_unselected)
        }
        // Toggling the group selects or deselects all of its children
        groupHolder.selectView?.setOnClickListener(object : View.OnClickListener {
            // The listener is set again on every bind, so a recycled view always acts on the group
            // it currently shows.
            override fun onClick(view: View) {
                // The new value comes from the group flag alone. If the group was selected, every
                // child is cleared, even children that were already unselected.
                val s = !status.selected
                status.selected = s
                val children = childData.get(groupPosition)
                for (child in children) {
                    child.selected = s
                }
                // Redrawing shows the new icons, and the event is posted only after the flags
                // change, so subscribers read the updated state.
                notifyDataSetChanged()
                EventBus.getDefault().post(TaskIdHolder(TrackEvents.RUBBISH_SELECTION_CHANGED))
            }
        })

        return view;
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean,
                              convertView: View?, parent: ViewGroup?): View {
        val childHolder: ChildHolder
        var view: View
        if (convertView == null) {
            childHolder = ChildHolder()
            view = LayoutInflater.from(context).inflate(R.layout.expend_rublish_list_child, null)
            childHolder.titleView = view.findViewById(R.id.tv_title)
            childHolder.iconView = view.findViewById(R.id.iv_res)
            childHolder.sizeView = view.findViewById(R.id.tv_size)
            childHolder.selectView = view.findViewById(R.id.iv_select)
            view.tag = childHolder;
        } else {
            childHolder = convertView.tag as ChildHolder
            view = convertView
        }
        val appInfo = childData[groupPosition][childPosition]
        // Icons are cached by package name, and on a miss the icon is loaded and stored so later
        // binds skip loading. packageName must be non-null here or the assertions throw.
        var bitmap = BitmapCache.get(appInfo.packageName)
        if (bitmap == null) {
            bitmap = AppUtils.getAppIconBitmap(context, appInfo.packageName!!)
            BitmapCache.put(appInfo.packageName!!, bitmap)
        }
        // If adjusting the bitmap to the icon view gives null, a placeholder drawable is shown
        // instead.
        val adjustBitmap = BitmapUtil.adjustBitmap(bitmap, childHolder.iconView!!)
        if (adjustBitmap == null) {
            childHolder.iconView!!.setImageResource(R.drawable.ic_apk_img)
        } else {
            childHolder.iconView!!.setImageBitmap(adjustBitmap)
        }
        childHolder.titleView?.text = appInfo.appName

        // The shown size depends on the group: group 0 shows cacheSize, group 1 shows memorySize,
        // and any other group keeps cacheSize.
        var size = appInfo.cacheSize
        if (groupPosition == 0) {
            size = appInfo.cacheSize
        } else if (groupPosition == 1) {
            size = appInfo.memorySize
        }
        childHolder.sizeView?.text = AppUtils.formatFileSize(size).replace(" ", "")


        if (appInfo.selected) {
            childHolder.selectView!!.setImageResource(R.drawable.icon_runlish_selected)
        } else {
            childHolder.selectView!!.setImageResource(R.drawable.icon_runlish_unselected)
        }
        // Toggling a child marks the group selected only when all its children are selected
        childHolder.selectView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                appInfo.selected = !appInfo.selected
                // Counting happens after the toggle. For example, with three children of which two
                // are selected, tapping the third gives 3 of 3 and selects the group, and tapping
                // it again gives 2 of 3 and clears it.
                var selectCount = 0
                val array = childData[groupPosition]
                for (child in array) {
                    if (child.selected) {
                        selectCount++
                    }
                }
                val statusHolder = groupData[groupPosition]
                statusHolder.selected = selectCount == array.size
                notifyDataSetChanged()
                EventBus.getDefault().post(TaskIdHolder(TrackEvents.RUBBISH_SELECTION_CHANGED))
            }
        })
        return view
    }

    /**
     * Holds the group row's views found at inflation, kept in the view tag so reuse skips the
     * lookups.
     */
    class GroupHolder {
        var titleView: TextView? = null
        var arrowView: ImageView? = null
        var sizeView: TextView? = null
        var selectView: ImageView? = null
    }

    /**
     * Plays the same role for child rows, and iconView and selectView are asserted non-null when
     * binding.
     */
    class ChildHolder {
        var titleView: TextView? = null
        var iconView: ImageView? = null
        var sizeView: TextView? = null
        var selectView: ImageView? = null
    }
}
