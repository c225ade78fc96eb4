package app.push

/** The push services a token can come from. */
enum class PushService {
    FCM
}
