// Stand-in for androidx FragmentActivity (Google Maven only): a plain platform activity.
package androidx.fragment.app

import android.app.Activity

open class FragmentActivity : Activity()
