/*
 * Handles a request to add a contact: it resolves the user, reads the body as ContactData and
 * checks the phone and both names. It then assigns the next id, stores the contact in the user's
 * contacts map under that id, echoes it back and logs it. Any exception along the way becomes a
 * 400 response.
 */
package uz.xsoft.contact

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.isHandled
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext

/**
 * Implemented as a suspend function type with a receiver, so an instance can be passed where a
 * route handler lambda is expected.
 */
internal class AddContactHandler : suspend PipelineContext<Unit, ApplicationCall>.(Unit) -> Unit {

    override suspend fun invoke(pipelineContext: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        with(pipelineContext) {
            try {
                val user = getUser(context) ?: return
                val contactData: ContactData = context.receive()

                validator(contactData.phone, context, "phone")
                    .required()
                    .phone()

                validator(contactData.lastName, context, "lastName")
                    .required()
                    .interval(3, 20)

                validator(contactData.firstName, context, "firstName")
                    .required()
                    .interval(3, 20)
                // Stops without storing anything when a response was already sent earlier in this
                // call.
                if (context.isHandled) return

                // Increments the shared lastId before using it, so if it is 5 this contact gets id
                // 6.
                val id = ++lastId
                contactData.id = id
                // The contacts map may be missing, so it is created on first failure
                try {
                    user.contacts.put(id, contactData)
                } catch (_: Throwable) {
                    user.contacts = hashMapOf()
                    user.contacts.put(id, contactData)
                }

                context.respond(contactData)

                context.log("POST: ${user.phone} contactData=$contactData")
            } catch (e: Exception) {
                e.printStackTrace()
                context.response.status(HttpStatusCode(400, "Bad request"))
                context.respond(error("Ma'lumot yuborishda xatolik"))
            }
        }
    }
}
