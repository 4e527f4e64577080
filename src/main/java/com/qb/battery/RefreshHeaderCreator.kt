/*
 * Supplies SmartRefreshLayout's default header. Each time one is created, it sets the owning
 * layout's primary colors to purple_700 on white and returns a ClassicsHeader. App.onCreate
 * registers one lazily created shared instance.
 */
package com.qb.battery

import android.content.Context
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator

class RefreshHeaderCreator : DefaultRefreshHeaderCreator {
    override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {

        // 设置刷新头颜色，并指定为经典Header
        layout.setPrimaryColorsId(R.color.purple_700, R.color.white)

        return ClassicsHeader(context);
    }

    companion object {
        val instance: RefreshHeaderCreator by lazy { RefreshHeaderCreator() }
    }
}
