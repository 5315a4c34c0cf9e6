/*
 * Holds four mutable channel strings and resolves which one to report by a fixed priority,
 * wrapping the result in ChannelBean together with whether the fallback was used.
 */
package cn.norvavio.yun.meeting.common.util

class ChannelUtil {

    companion object{

        val DEFAULT_CHANNEL = "kmeeting"

        var clientChannel = ""
        var sdkChannel = ""
        var commonChannel = DEFAULT_CHANNEL
        var baseChannel = DEFAULT_CHANNEL

        /**
         * Picks the first non-empty value of clientChannel, sdkChannel, commonChannel and
         * baseChannel. isDefault is true only when all four are empty; commonChannel and
         * baseChannel start as DEFAULT_CHANNEL, so that happens only after both are reassigned.
         */
        fun getChannel() : ChannelBean {
            return when {
                !clientChannel.isNullOrEmpty() -> {
                    ChannelBean(clientChannel,false)
                }
                !sdkChannel.isNullOrEmpty() -> {
                    ChannelBean(sdkChannel,false)
                }
                !commonChannel.isNullOrEmpty() -> {
                    ChannelBean(commonChannel,false)
                }
                !baseChannel.isNullOrEmpty() -> {
                    ChannelBean(baseChannel,false)
                }
                else -> {
                    ChannelBean(DEFAULT_CHANNEL,true)
                }
            }
        }

        /**
         * Looks only at clientChannel and sdkChannel. With both empty it reports DEFAULT_CHANNEL
         * with isDefault true, even if commonChannel holds another value.
         */
        fun getChannelToSDK() : ChannelBean {
            return when {
                !clientChannel.isNullOrEmpty() -> {
                    ChannelBean(clientChannel,false)
                }
                !sdkChannel.isNullOrEmpty() -> {
                    ChannelBean(sdkChannel,false)
                }
                else -> {
                    ChannelBean(DEFAULT_CHANNEL,true)
                }
            }
        }
    }
    data class ChannelBean(
        var channel: String?,
        var isDefault : Boolean
    )
}
