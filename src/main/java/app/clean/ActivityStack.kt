package app.clean

import android.app.Activity
import java.util.Stack
import kotlin.system.exitProcess

object ActivityStack {
    private val TAG = ActivityStack::class.java.simpleName

    /**
     * 应用程序中的Activity执行堆栈
     */
    private var activities: Stack<Activity?>? = null

    /**
     * 向当前执行堆栈中加入一个Activity
     *
     * @param acty
     * Activity 对象
     */
    @Synchronized
    fun addActivity(acty: Activity?): Activity? {
        if (activities == null) {
            activities = Stack()
        }
        activities?.add(acty)
        return acty
    }

    /**
     * 是否包含在Activity堆栈中
     *
     * @param activity
     * Activity 对象
     */
    @Synchronized
    fun containsActivity(activity: Activity?): Boolean? {
        return activities?.contains(activity)
    }

    /**
     * 关闭特定的Activity
     *
     * @param activity
     * 特定的Activity
     */
    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            activities?.remove(activity)
            activity.finish()
        }
    }

    /**
     * 关闭指定类的所有Activity
     *
     * @param cls
     * 指定的类
     */
    fun finishActivitiesByClass(cls: Class<*>) {
        if (activities != null) {
            // Iterate over a copy, the stack is modified inside the loop
            for (act in activities!!.toList()) {
                // Matches the exact class only, so subclasses stay open. A null entry, which
                // addActivity accepts, throws here.
                if (act!!::class.java == cls) {
                    activities?.remove(act)
                    // finishActivity removes the activity a second time; a repeated remove just
                    // returns false.
                    finishActivity(act)
                }
            }
        }
    }

    /**
     * 关闭所有tasks
     */
    fun finishAllActivities() {
        try {
            // Throws before any activity was added; the catch below handles that.
            val count: Int = activityCount!!
            // Walks from the top down so that entries removed from the end do not shift the
            // indices still to visit.
            for (i in count - 1 downTo 0) {
                val activity: Activity? = activities?.get(i)
                if (activity != null) {
                    finishActivity(activities?.get(i))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (activities != null) {
            // Also drops null entries that the loop skipped.
            activities!!.clear()
        }
    }


    /**
     * 退出Applcation
     */
    fun exitApp(isBackground: Boolean?) {
        try {
            finishAllActivities()
        } catch (e: Exception) {
            // ignored, the process exits below unless running in background
        } finally {
            // When true, the activities are finished but the process keeps running.
            if (!isBackground!!) {
                exitProcess(0)
            }
        }
    }

    /**
     * 获取Activity拥有长度
     *
     * @return return int of Stack activities size.
     */
    @get:Synchronized
    val activityCount: Int?
        get() = activities?.size

    /**
     * 从当前位置获取Activity
     *
     * @param location
     * 栈中的Activity位置
     */
    @Synchronized
    fun getActivity(location: Int): Activity?{
        return activities?.get(location)
    }

    val stack: Stack<Activity?>
        /**
         * 获取Activity堆栈
         */
        get() = activities!!

    /**
     * 将Activity当做一个item推至栈
     *
     * @param atc
     * Activity 对象
     */
    @Synchronized
    fun pushActivity(atc: Activity?): Activity {
        if (activities == null) {
            activities = Stack()
        }

        // Push returns its argument, so a null activity throws here.
        return activities?.push(atc)!!
    }

    /**
     * 弹出栈中特定位置的Activity
     *
     * @param location
     * 弹出的Activity位置
     */
    @Synchronized
    fun removeActivityAt(location: Int): Activity? {
        // Throws for a location outside 0 until activityCount.
        return activities?.removeAt(location)
    }

    /**
     * 将特定的Activity从栈中移除
     *
     * @param atc
     * Activity 对象
     */
    @Synchronized
    fun removeActivityWithResult(atc: Activity?): Boolean? {
        return activities?.remove(atc)
    }

    /**
     * 将特定的Activity从栈中移除
     *
     * @param atc
     * Activity 对象
     */
    fun removeActivityQuietly(atc: Activity?) {
        if (atc != null) {
            activities?.remove(atc)
        }
    }
}
