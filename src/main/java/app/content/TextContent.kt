/*
 * Groups title, message and summary text into one data value.
 */
package app.content

data class TextContent(
    val title: CharSequence,
    val message: CharSequence,
    val summary: CharSequence
)
