package com.qb.battery

import android.content.Context
import com.scwang.smart.refresh.footer.ClassicsFooter
import d.h.a.b.d.a.c_2
import d.h.a.b.d.a.f_2
import d.h.a.b.d.d.b

/**
 * One shared lazy instance, registered as the default footer creator in App.onCreate.
 */
class RefreshFooterCreator : b {
    override fun a(context: Context, layout: f_2): c_2 {
        return ClassicsFooter(context).D(20F)
    }

    companion object {
        val instance: RefreshFooterCreator by lazy {  RefreshFooterCreator() }
    }
}
