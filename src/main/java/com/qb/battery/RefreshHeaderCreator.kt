package com.qb.battery

import android.content.Context
import com.scwang.smart.refresh.header.ClassicsHeader
import d.h.a.b.d.a.d_2
import d.h.a.b.d.a.f_2
import d.h.a.b.d.d.c_2

/**
 * One shared instance, registered as the default header creator in App.onCreate.
 */
class RefreshHeaderCreator : c_2 {
    override fun a(context: Context, layout: f_2): d_2 {

        // 设置刷新头颜色，并指定为经典Header
        layout.H(R.color.purple_700, R.color.white)

        return ClassicsHeader(context);
    }

    companion object {
        val instance: RefreshHeaderCreator by lazy { RefreshHeaderCreator() }
    }
}
