/*
 * Route handler that removes the current user from the shared users map by phone and responds with
 * the removed entry, or calls sendError when nothing was removed. Unlike the contact handlers, it
 * has no try/catch.
 */
package uz.xsoft.contact

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

// Deletes the current user and responds with the removed user.
internal class DeleteUserHandler : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {
    override suspend fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        val user = getUser(pipeline.call) ?: return
        // The users map is keyed by phone, so remove returns null when no entry exists under that
        // phone.
        val remove = users.remove(user.phone)
        if (remove != null) {
            pipeline.call.respond(remove)
        } else {
            pipeline.call.sendError("User topilmadi")
        }
    }
}
