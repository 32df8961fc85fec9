// Stand-in for the chat wrapper's comparators; kind 2 puts the most recently active conversation first.
package E

import com.hyphenate.chat.EMConversation

class b_2(kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?) = time(b).compareTo(time(a))

    private fun time(c: Any?) = (c as EMConversation).lastMessage?.msgTime ?: 0L
}
