/*
 * Route handler that looks up the calling user with getUser and responds with the values of that
 * user's contacts map, not the map itself. Any exception thrown while doing so is turned into a
 * 400 response.
 */
package uz.xsoft.contact

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

// Responds with all contacts of the current user.
internal class ContactListHandler : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {
    override suspend fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        try {
            // A null user ends the handler here, and the handler itself writes no response.
            val user = getUser(pipeline.call) ?: return
            pipeline.call.respond(user.contacts.values)
        } catch (e: Exception) {
            pipeline.call.respond(HttpStatusCode(400, "Bad request"), error("Ma'lumot yuborishda xatolik"))
        }
    }
}
