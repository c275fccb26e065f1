package uz.xsoft.contact

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.application.isHandled
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.util.pipeline.PipelineContext
import java.util.UUID

/**
 * Login handler: validates the request, checks the password and issues a token.
 */
internal class LoginHandler : suspend (PipelineContext<Unit, ApplicationCall>, Unit) -> Unit {

    /**
     * Runs as a Ktor pipeline handler: it reads and validates the body, checks it against users,
     * then answers with a new token or a 400 error.
     */
    override suspend fun invoke(pipeline: PipelineContext<Unit, ApplicationCall>, unit: Unit) {
        val call = pipeline.call
        try {
            val loginData = call.receive<LoginData>()
            validator(loginData.phone, call, "phone")
                .required()
                .phone()
            validator(loginData.password, call, "password")
                .required()
                .interval(6, 20)
                .onlyNumber()
            // If any step above has already handled the call, processing stops so no second
            // response is sent.
            if (call.isHandled) return

            val user = users[loginData.phone.toString()]
            // An unknown phone gives null password and status, so it is rejected too; only a
            // matching password with status 1 gets through.
            if (user?.password != loginData.password || user?.status != 1) {
                call.respond(
                    HttpStatusCode(400, "Bad request"),
                    error("${loginData.phone} raqamli foydalanuvchi alaqachon ro'yhatdan o'tgan!")
                )
                return
            }

            val uuid = UUID.randomUUID().toString()
            // Each successful login stores a fresh random token mapped to the phone in the shared
            // tokens map.
            tokens[uuid] = loginData.phone.toString()
            call.respond(AuthData(uuid, loginData.phone.toString()))
        } catch (e: Exception) {
            // Any exception, such as a body that cannot be read as LoginData, ends in a generic
            // 400.
            call.respond(
                HttpStatusCode(400, "Bad request"), error("Ma'lumot yuborishda xatolik")
            )
        }

    }
}
