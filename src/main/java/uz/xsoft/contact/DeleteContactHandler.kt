/*
 * Route handler that reads the contact id from the path parameters, checks that the current user
 * has that contact, removes it from the user's contacts map and sends back the removed entry. A
 * missing id or an unknown contact goes through sendError; other exceptions become a 400 response.
 */
package uz.xsoft.contact

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

// Deletes one contact of the current user and responds with the removed contact.
internal class DeleteContactHandler : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {
    override suspend fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        try {
            val user = getUser(pipeline.call) ?: return
            // An absent "id" parameter takes the sendError branch. A non-numeric one throws from
            // toLong and reaches the catch block instead.
            val contactId = pipeline.call.parameters["id"]?.toLong() ?: run {
                pipeline.call.sendError("Parameter berilmagan")
                return
            }
            // This lookup runs before the removal, so remove below finds the entry and the !!
            // holds.
            user.contacts[contactId] ?: run {
                pipeline.call.sendError("Contact topilmadi")
                return
            }
            // The contact is removed from the same map that was just checked, so it stays gone
            // after the response.
            val remove = user.contacts.remove(contactId)!!
            pipeline.call.respond(remove)
        } catch (e: Exception) {
            // Any failure, including a malformed id, is answered with 400
            pipeline.call.respond(HttpStatusCode(400, "Bad request"), error("Ma'lumot yuborishda xatolik"))
        }
    }
}
