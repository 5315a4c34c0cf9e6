/*
 * Declares what a detail-screen view holder must handle: receiving its created view, configuration
 * changes, and switches between landscape and portrait layouts.
 */
package cn.norvavio.yun.meetingsdk.ui.detail.viewholder

import android.content.res.Configuration
import common.IViewHolder

interface IDetailViewHolder :IViewHolder<Any> {

    override fun onViewCreated(view: Any)

    fun onConfigurationChanged(newConfig: Configuration)

    fun handleScreenChange(landscape: Boolean)
}
