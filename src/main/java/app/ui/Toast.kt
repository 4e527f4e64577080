/*
 * Shows any text as a toast using the application context, short by default.
 */
package app.ui

import android.widget.Toast
import com.qb.battery.App

/**
 * 以 Toast 显示该文本
 */
fun CharSequence.showToast(duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(App.instance, this, duration).show()
}
