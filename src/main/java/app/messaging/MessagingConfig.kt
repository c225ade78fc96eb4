package app.messaging

/** The messaging state kept for the process: the registration token once it is made. */
class MessagingConfig {
    var token: String? = null
}
