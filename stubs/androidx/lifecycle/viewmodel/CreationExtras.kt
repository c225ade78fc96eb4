// Stand-in for androidx CreationExtras (Google Maven only): extra values handed to a view model factory.
package androidx.lifecycle.viewmodel

open class CreationExtras(val map: Map<String, Any?> = emptyMap())
