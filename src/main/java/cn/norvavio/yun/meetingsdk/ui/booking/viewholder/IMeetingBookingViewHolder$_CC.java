/*
 * Declares an empty final class with no fields or methods.
 */
package cn.norvavio.yun.meetingsdk.ui.booking.viewholder;

public final class IMeetingBookingViewHolder$_CC {
}
