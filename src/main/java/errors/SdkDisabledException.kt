/*
 * A plain exception that carries only a message string.
 */
package errors

class SdkDisabledException(message: String) : Exception(message)
