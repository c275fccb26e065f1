/*
 * Runs one edit per call: find the user, read the ContactData body, check the phone and both
 * names, confirm the id already exists in the user's contacts map, then overwrite that entry and
 * send it back. Each failed check ends the handler early, and any thrown exception becomes a 400
 * response.
 */
package uz.xsoft.contact

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.isHandled
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

// PUT handler: validates the received contact and replaces the user's existing entry with it
internal class EditContactHandler : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {

    override suspend fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        with(pipeline) {
            try {
                val user = getUser(context) ?: return

                val contactData = context.receive<ContactData>()

                validator(contactData.phone, context, "phone").required().phone()
                validator(contactData.lastName, context, "lastName").required().interval(3, 20)
                validator(contactData.firstName, context, "firstName").required().interval(3, 20)
                // Stops if an earlier step already responded, so the call gets only one response.
                if (context.isHandled) return

                // Edits only replace an existing id; an unknown id never adds a new contact.
                if (user.contacts[contactData.id] == null) {
                    context.sendError("Contact topilmadi")
                    return
                }

                user.contacts[contactData.id] = contactData

                context.respond(contactData)
                context.log("PUT: ${user.phone} contactData=$contactData")
            } catch (e: Exception) {
                context.response.status(HttpStatusCode(400, "Bad request"))
                context.respond(error("Ma'lumot yuborishda xatolik"))
            }
        }
    }
}
