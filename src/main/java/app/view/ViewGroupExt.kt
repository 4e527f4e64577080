/*
 * Inflates a layout using this group's layout params without attaching it, so the caller adds the
 * view itself.
 */
package app.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * ViewGroup扩展方法集合
 */

/**
 * 加载布局
 * @param layoutResId 布局资源ID
 */
fun ViewGroup.getItemView(@LayoutRes layoutResId: Int): View {
    return LayoutInflater.from(context).inflate(layoutResId, this, false)
}
