/*
 * Supplies SmartRefreshLayout's default footer, a ClassicsFooter with a drawable size of 20.
 * App.onCreate registers one lazily created shared instance as the global footer creator.
 */
package com.qb.battery

import android.content.Context
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator

class RefreshFooterCreator : DefaultRefreshFooterCreator {
    override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
        return ClassicsFooter(context).setDrawableSize(20F)
    }

    companion object {
        val instance: RefreshFooterCreator by lazy {  RefreshFooterCreator() }
    }
}
