/*
 * The three states a debugger session can report.
 */
package app.debug

enum class DebuggerStatus { ACTIVE, INACTIVE, EXPIRED }
