// Stand-in for the support library's notification action (obfuscated name).
package A

import android.app.PendingIntent

class r_2(val icon: Int, val title: CharSequence?, val intent: PendingIntent?)
