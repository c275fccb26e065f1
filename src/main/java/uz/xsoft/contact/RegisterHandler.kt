/*
 * Handles a registration request by checking the received UserData field by field, stopping at the
 * first failed check with a 400 status and an error body. A phone that passes is looked up in the
 * shared users map under its toFullPhone() key, and a taken number is refused. Otherwise a random
 * six-digit code is stored on the user, the user is put in the map, and the code is sent by SMS.
 * Any exception thrown along the way ends in a generic 400 response.
 */
package uz.xsoft.contact

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.security.SecureRandom
import kotlin.random.asKotlinRandom

// Validates a registration request, stores the user and sends a confirmation code by SMS.
internal class RegisterHandler : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {
    override suspend fun invoke(pipelineContext: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        with(pipelineContext) {
            try {
                val userData = call.receive<UserData>()
                // The threshold is a minimum of three characters, so a two-letter name such as
                // "Al" is rejected as well as an empty one.
                if (userData.firstName.length < 3) {
                    call.response.status(HttpStatusCode(400, "Bad request"))
                    call.respond(error("firstName is empty ${userData.firstName}"))
                    return
                }
                if (userData.lastName.length < 3) {
                    call.response.status(HttpStatusCode(400, "Bad request"))
                    call.respond(error("lastName is empty: ${userData.lastName}"))
                    return
                }
                // The range is inclusive, so lengths 6 and 20 both pass.
                if (userData.password.length !in 6..20) {
                    call.response.status(HttpStatusCode(400, "Bad request"))
                    call.respond(error("password length must be 6-20: ${userData.password}"))
                    return
                }
                // This digit check runs only on passwords that already passed the length check.
                if (userData.password.isNotNumber()) {
                    call.response.status(HttpStatusCode(400, "Bad request"))
                    call.respond(error("password must be only digits: ${userData.password}"))
                    return
                }

                if (userData.phone.isNotPhone()) {
                    call.response.status(HttpStatusCode(400, "Bad request"))
                    call.respond(error("phone number is wrong: ${userData.phone}"))
                    return
                }
                // The lookup, the store and the SMS all use the toFullPhone() form, so these keys
                // must stay consistent.
                if (users.containsKey(userData.phone.toFullPhone())) {
                    val data = users[userData.phone.toFullPhone()]
                    // Only an entry with status 0 may be registered again
                    if (data?.status != 0) {
                        call.response.status(HttpStatusCode(400, "Bad request"))
                        call.respond(error("The phone number is already exist: ${userData.phone}"))
                        return
                    }
                }
                // The upper bound is exclusive, so the code falls in 100000..999998 and always has
                // six digits.
                val code = SecureRandom().asKotlinRandom().nextInt(100000, 999999)
                userData.code = "$code"
                // This write replaces any earlier status-0 entry for the same number.
                users[userData.phone.toFullPhone()] = userData
                sendSms(userData.phone.toFullPhone(), "Ro'yhatdan o'tish uchun code: $code")
                call.respond(error("Sms habar ${userData.phone.toFullPhone()} raqamiga yuborildi"))
                // The code is masked in the log.
                call.log("${userData.phone} code:******")
            } catch (e: Exception) {
                // A body that receive cannot read also lands here and gets a 400.
                call.response.status(HttpStatusCode(400, "Bad request"))
                call.respond(error("Ma'lumot yuborishda xatolik"))
            }
        }
    }
}
