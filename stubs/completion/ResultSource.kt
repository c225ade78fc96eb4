// Stand-in for the task completion source that Firebase's intent service completes; the app's TaskCallback does that work.
package completion

typealias ResultSource = app.callback.TaskCallback
