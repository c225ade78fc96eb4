// Stand-in for androidx ProfileInstallerInitializer (Google Maven only); the app only names its class.
package androidx.profileinstaller

class ProfileInstallerInitializer
