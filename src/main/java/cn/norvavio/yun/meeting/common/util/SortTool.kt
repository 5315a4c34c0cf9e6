/*
 * Reorders a CombUser list so the host comes first, then the speaker, then the current user, then
 * everyone else in their existing order.
 */
package cn.norvavio.yun.meeting.common.util

import cn.norvavio.yun.meeting.common.bean.bus.CombUser

class SortTool {

    companion object{
        /**
         * Removes and returns the first entry whose combUserUniqueKey equals the id. The non-local
         * return leaves forEachIndexed right after the removal, so iteration does not continue
         * over the changed list. A null id or no match returns null and leaves the list untouched.
         */
        private fun removeUser(combUserList: MutableList<CombUser>?, combUserId: String?): CombUser? {
            combUserList?.forEachIndexed { index, combUser ->
                if(combUserId != null){
                    if (combUser.combUserUniqueKey == combUserId) {
                        return combUserList.removeAt(index)
                    }
                }
            }
            return null
        }

        //[host, speaker, me, other]
        fun sortCombUserList(combUserList: MutableList<CombUser>?, speakerUniqueId: String?, hostUniqueId: String?, meWpsId: String?):MutableList<CombUser> {
            // The given list is changed in place and returned, and a null list gives a new empty
            // one.
            val sortCombUserList = combUserList?: mutableListOf()
            // Users are taken out in the order host, speaker, self, then each is inserted at index
            // 0 in reverse order, so [a, h, s, m] becomes [h, s, m, a]. If two ids are equal, the
            // second removal finds nothing and that user appears only once.
            val hostUser = removeUser(sortCombUserList, hostUniqueId)

            val speakUser = removeUser(sortCombUserList, speakerUniqueId)

            val selfUser = removeUser(sortCombUserList, meWpsId)

            selfUser?.let { sortCombUserList.add(0, it) }

            speakUser?.let { sortCombUserList.add(0, it) }

            hostUser?.let { sortCombUserList.add(0, it) }

            return sortCombUserList
        }
    }
}
