package app.sdk

import android.content.Context

/** The app-wide font state, made once per process by InstanceRegistry. */
class FontApplier(val context: Context)
