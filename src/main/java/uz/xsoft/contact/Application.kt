/*
 * Starts the server through EngineMain, which runs module to install call logging, Gson content
 * negotiation and ApiRoutes. Users, tokens and lastId are shared in-memory maps and a counter for
 * the whole process. getUser turns the token header into a phone number and then a user, answering
 * 400 on any failure. sendSms sends a JSON POST through a lazily built CIO client and blocks until
 * it finishes.
 */
package uz.xsoft.contact

import io.ktor.client.HttpClient
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.netty.EngineMain
import io.ktor.server.plugins.callloging.CallLogging
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.response.respond
import io.ktor.server.routing.routing
import io.ktor.serialization.gson.gson
import kotlinx.coroutines.runBlocking
import org.slf4j.event.Level

fun main(args: Array<String>) {
    EngineMain.main(args)
}

/**
 * The map key must equal the UserData phone, because lookups go by phone.
 */
val users = hashMapOf(
    Pair(
        "+998911234567",
        UserData("Ali", "Vali", "+998911234567", "123456", status = 1)
    )
)

/**
 * Maps an access token to a phone number. getUser then looks that phone up in users.
 */
internal val tokens = hashMapOf(
    Pair("1", "+998911234567")
)

internal var lastId = 0L

@Suppress("unused")
@JvmOverloads
fun Application.module(testing: Boolean = false) {
    install(CallLogging) {
        level = Level.INFO
    }
    install(ContentNegotiation) {
        gson {
        }
    }

    routing(ApiRoutes)
}

/**
 * The installed Gson converter serializes this as {"message": text}.
 */
internal fun error(message: String): Map<String, String> =
    mapOf(
        "message" to message
    )

suspend fun ApplicationCall.sendError(message: String) {
    // The response is sent here, so callers must not respond again.
    respond(HttpStatusCode(400, "Bad request"), error(message))
}

/**
 * A null result means a 400 has already been sent, so the caller should simply return.
 */
internal suspend fun getUser(call: ApplicationCall): UserData? {
    val token = call.request.headers["token"]
    return if (token == null) {
        call.sendError("Token topilmadi")
        null
    } else {
        val phone = tokens[token]
        if (phone == null) {
            call.sendError("User topilmadi yoki token eskirgan")
            null
        } else {
            // A token whose phone has no entry in users gets the same message as an unknown token.
            users[phone] ?: run {
                call.sendError("User topilmadi yoki token eskirgan")
                null
            }
        }
    }
}

fun ApplicationCall.log(text: String) {
    application.environment.log.info(text)
}

/**
 * Built on the first sendSms call and reused afterwards.
 */
private val client by lazy {
    HttpClient(CIO) {
        install(Logging) {
            level = LogLevel.HEADERS
        }
    }
}

/**
 * runBlocking holds the calling thread until the request completes, even inside a coroutine.
 */
internal fun sendSms(phone: String, message: String) = runBlocking {
    println("----------------Sending sms-------------------")
    println("phone=$phone")
    println("message=$message")
    println("...........................................")
    val response: HttpResponse = client.request {
        // The FCM_URL environment variable overrides the default endpoint.
        url(System.getenv("FCM_URL") ?: "https://fcm.googleapis.com/fcm/send")
        method = HttpMethod.Post
        headers.set(HttpHeaders.ContentType, "application/json")
        headers.set(
            HttpHeaders.Authorization,
            "key=YOUR_FCM_SERVER_KEY"
        )

        // The phone and message go into the nested data object before toJson serializes it.
        setBody(FirebaseSmsData().also {
            it.data.phoneNumber = phone
            it.data.message = message
        }.toJson())
    }
    // The status is only printed and never checked.
    println(response.status)
    println("-----------------Send sms-------------------")
    println("============================================")
}
