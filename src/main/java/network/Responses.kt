package network

import kotlinx.serialization.Serializable

/** A request the server answered with success, and its body. */
@Serializable
class SuccessResponse(val data: String)

/** A request the server refused: its status code and body. */
@Serializable
class FailureResponse(val code: Int, val data: String)
