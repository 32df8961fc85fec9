// Stand-in for the Flutter activity type.
package j7

import android.app.Activity

open class c_2 : Activity()
