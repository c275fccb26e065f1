/*
 * Runs the application inside Ktor's testApplication and calls it through the test client, logging
 * in with +998911234567 and password 123456, or using the literal token "1" directly. Every
 * request goes through send, which adds the token header and a JSON body only when they are given.
 * contacts uses send to fetch the list and parse it. Each test gets a fresh application, yet the
 * tests expect that login and token "1" already belong to an existing user.
 */
package uz.xsoft.contact

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.server.testing.testApplication
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * When token or json is null, the header or body is left out, so the server gets exactly the
 * incomplete requests the error test needs.
 */
internal suspend fun HttpClient.send(method: HttpMethod, path: String, json: String? = null, token: String? = null): HttpResponse =
    request(path) {
        this.method = method
        token?.let { header("token", it) }
        json?.let {
            contentType(ContentType.Application.Json)
            setBody(it)
        }
    }

/**
 * The element type of the parsed list comes from the declared return type.
 */
internal suspend fun HttpClient.contacts(token: String): List<ContactData> =
    send(HttpMethod.Get, "/api/v1/contact", token = token).bodyAsText().parseTo()

class ApplicationTest {
    private suspend fun HttpClient.login(password: String = "123456", phone: String = "+998911234567") =
        send(HttpMethod.Post, "/api/v1/login", """{"phone":"$phone","password":"$password"}""")

    // Builds the contact JSON by interpolation. Id 0 is sent for new contacts; edits pass an
    // existing id.
    private fun contact(name: String, phone: String = "+998901234567", id: Long = 0) =
        """{"id":$id,"firstName":"$name","lastName":"Karimov","phone":"$phone"}"""

    @Test
    fun rootListsTheEndpoints() = testApplication {
        assertContains(client.get("/").bodyAsText(), "url: /api/v1/register")
    }

    @Test
    fun seededUserLogsIn() = testApplication {
        val auth = client.login().bodyAsText().parseTo<AuthData>()
        assertEquals("+998911234567", auth.phone)
        // The token must be a real issued value, not the fixed "1" that other tests use.
        assertTrue(auth.token.isNotEmpty() && auth.token != "1")
    }

    @Test
    fun contactsAreAddedListedEditedAndDeleted() = testApplication {
        val token = client.login().bodyAsText().parseTo<AuthData>().token
        val first = client.send(HttpMethod.Post, "/api/v1/contact", contact("Anvar"), token).bodyAsText().parseTo<ContactData>()
        val second = client.send(HttpMethod.Post, "/api/v1/contact", contact("Bobur"), token).bodyAsText().parseTo<ContactData>()
        // Ids come from a counter, so the second add gets the first id plus one; no other add may
        // run between these two calls.
        assertEquals(first.id + 1, second.id)
        assertTrue(client.contacts(token).containsAll(listOf(first, second)))

        val edited = client.send(HttpMethod.Put, "/api/v1/contact", contact("Bahrom", id = second.id), token)
        assertEquals(200, edited.status.value)
        assertEquals("Bahrom", client.contacts(token).single { it.id == second.id }.firstName)

        // Delete reads the id from the query string and answers with the removed contact.
        val deleted = client.send(HttpMethod.Delete, "/api/v1/contact?id=${first.id}", token = token)
        assertEquals(first, deleted.bodyAsText().parseTo<ContactData>())
        // The user may hold other contacts, so only the two ids made here are checked; after the
        // delete, only second remains.
        val left = client.contacts(token).filter { it.id == first.id || it.id == second.id }
        assertEquals(listOf(second.id), left.map { it.id })
    }

    @Test
    fun errorsAreAnswered() = testApplication {
        // A wrong password gives 400, while a malformed phone gets 406 and a message that names
        // the phone field.
        assertEquals(400, client.login(password = "654321").status.value)
        val badPhone = client.login(phone = "12")
        assertEquals(406, badPhone.status.value)
        assertContains(badPhone.bodyAsText(), "phone telefon raqam shartlariga mos kelmadi")

        val noToken = client.send(HttpMethod.Get, "/api/v1/contact")
        assertEquals(400, noToken.status.value)
        assertContains(noToken.bodyAsText(), "Token topilmadi")
        // A missing token and an unknown token both give 400.
        assertEquals(400, client.send(HttpMethod.Get, "/api/v1/contact", token = "unknown").status.value)

        // With token "1", a bad phone on add or edit gives 406, and the last check confirms
        // nothing named Jasur was stored.
        assertEquals(406, client.send(HttpMethod.Post, "/api/v1/contact", contact("Jasur", phone = "123"), "1").status.value)
        val kept = client.send(HttpMethod.Post, "/api/v1/contact", contact("Kamol"), "1").bodyAsText().parseTo<ContactData>()
        assertEquals(406, client.send(HttpMethod.Put, "/api/v1/contact", contact("Jasur", "123", kept.id), "1").status.value)
        assertFalse(client.contacts("1").any { it.firstName == "Jasur" })

        // Id 999999 is taken as absent, so edit reports the contact as not found. Delete with no
        // id query reports the missing parameter.
        val unknownId = client.send(HttpMethod.Put, "/api/v1/contact", contact("Nodir", id = 999999), "1")
        assertEquals(400, unknownId.status.value)
        assertContains(unknownId.bodyAsText(), "Contact topilmadi")
        assertContains(client.send(HttpMethod.Delete, "/api/v1/contact", token = "1").bodyAsText(), "Parameter berilmagan")
        assertEquals(400, client.send(HttpMethod.Delete, "/api/v1/contact?id=999999", token = "1").status.value)
    }

    @Test
    fun stringRules() {
        // Only +998 followed by exactly nine digits passes. toFullPhone prefixes the last nine
        // characters, so "911234567" gives the full number, and the empty string counts as not a
        // number.
        assertFalse("+998911234567".isNotPhone())
        listOf("998911234567", "+99891123456", "+9989112345678", "+998a11234567").forEach { assertTrue(it.isNotPhone(), it) }
        assertEquals("+998911234567", "+998911234567".toFullPhone())
        assertEquals("+998911234567", "911234567".toFullPhone())
        assertFalse("123456".isNotNumber())
        listOf("", "12a").forEach { assertTrue(it.isNotNumber(), it) }
    }
}
