/*
 * Pairs an intent with a completion whose finish sets a result at most once, checked under the
 * task's lock.
 */
package app.messaging

import android.content.Intent

class IntentHandler(val intent: Intent, val completion: Completion = Completion()) {
    class Completion : H4.j_2() {
        fun finish(result: Any?) = synchronized(t) { if (!t.isComplete()) b(result) }
    }
}
