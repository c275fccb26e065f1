/*
 * Verifies an SMS code for a phone: it reads an SmsCodeData body, looks the phone up in the shared
 * users map, and replies with an error or an AuthData token. Success requires a user still at
 * status 0, fewer than three recorded attempts and a matching code; every other path sets a 400
 * status.
 */
package uz.xsoft.contact

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.util.UUID

/** Checks the SMS code sent for a phone, confirms the user and issues an auth token. */
internal class VerifyHandler : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {
    override suspend fun invoke(context: PipelineContext<Unit, ApplicationCall>, subject: Unit) {
        with(context) {
            try {
                val data=call.receive<SmsCodeData>()
                if(data.phone !in users){
                    call.response.status(HttpStatusCode(400,"Bad request"))
                    call.respond(error("${data.phone} raqamli foydalanuvchi topilmadi"))
                }else{
                    val user= users[data.phone.toString()]
                    // only users still waiting for confirmation (status 0) may verify
                    if(user == null || user.status!=0){
                        call.response.status(HttpStatusCode(400,"Bad request"))
                        call.respond(error("${data.phone} raqamli foydalanuvchi alaqachon ro'yhatdan o'tgan!"))
                    }else{
                        // after three wrong codes none is taken until the phone registers again
                        if(user.attempts>=3 || user.code!=data.code){
                            // Wrong codes are counted even after the limit: with attempts at 0, 1
                            // and 2, three misses reach 3, and a fourth request is refused even
                            // with the right code.
                            user.attempts++
                            call.response.status(HttpStatusCode(400,"Bad request"))
                            call.respond(error("Xato code yuborildi!"))
                        }else{
                            // Moving the status to 1 sends any repeat verification into the status
                            // check above.
                            user.status=1
                            val token = UUID.randomUUID().toString()
                            // tokens maps the new random token back to the phone.
                            tokens[token]=user.phone
                            call.respond(AuthData(token,user.phone))
                            call.log("${user.phone} token issued")
                        }
                    }

                }
            } catch (e: Exception) {
                // This also catches a body that cannot be read as SmsCodeData.
                call.response.status(HttpStatusCode(400,"Bad request"))
                call.respond(error("Ma'lumot yuborishda xatolik"))
            }
        }
    }
}
