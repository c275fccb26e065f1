/*
 * Tests registration end to end. Before each test the Java stub starts as a child process, and its
 * standard output is read line by line; each push it receives appears as one line, with the code
 * as the last word. Verifying with that code returns an AuthData token. After each test the stub
 * process is killed and awaited, so the next test can bind the same port.
 */
package uz.xsoft.contact

import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.server.testing.testApplication
import java.io.BufferedReader
import java.net.URI
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals

// Runs register and verify against the FCM stand-in in stubs/, started on the loopback port that FCM_URL names.
class RegisterTest {
    private lateinit var stub: Process
    /**
     * Reads the stub's standard output; each readLine blocks until the next push line arrives.
     */
    private lateinit var pushes: BufferedReader

    @BeforeTest
    fun startStub() {
        val java = System.getProperty("java.home") + "/bin/java"
        // If FCM_URL is not set, URI throws before the stub starts.
        stub = ProcessBuilder(java, "stubs/FcmStub.java", "${URI(System.getenv("FCM_URL")).port}").start()
        pushes = stub.inputStream.bufferedReader()
        // The first line is printed only after server.start(), so no request is sent before the
        // port is open.
        pushes.readLine()
    }

    @AfterTest
    fun stopStub() {
        stub.destroy()
        // Waiting for the process to exit frees the port before the next test starts another stub.
        stub.waitFor()
    }

    private suspend fun HttpClient.register(phone: String, firstName: String = "Sardor", password: String = "654321") =
        send(HttpMethod.Post, "/api/v1/register",
            """{"firstName":"$firstName","lastName":"Rahimov","phone":"$phone","password":"$password"}""")

    private suspend fun HttpClient.verify(phone: String, code: String) =
        send(HttpMethod.Post, "/api/v1/register/verify", """{"phone":"$phone","code":"$code"}""")

    private suspend fun assertAnswer(status: Int, message: String, response: HttpResponse) {
        assertEquals(status, response.status.value)
        assertContains(response.bodyAsText(), message)
    }

    @Test
    fun registerVerifyAndDeleteAccount() = testApplication {
        val phone = "+998901112233"
        assertAnswer(200, "Sms habar $phone raqamiga yuborildi", client.register(phone))
        // Each successful register produces exactly one push line. Reading it here keeps the
        // stream in step for later reads.
        val push = pushes.readLine()
        assertContains(push, "phoneNumber=$phone message=Ro'yhatdan o'tish uchun code: ")

        // The code is the text after the last space of the push line.
        val token = client.verify(phone, push.substringAfterLast(" ")).bodyAsText().parseTo<AuthData>().token
        // A new user starts with an empty list, and once the account is deleted its token is
        // refused.
        assertEquals("[]", client.send(HttpMethod.Get, "/api/v1/contact", token = token).bodyAsText())
        assertAnswer(200, "\"phone\":\"$phone\"", client.send(HttpMethod.Delete, "/api/v1/user", token = token))
        assertEquals(400, client.send(HttpMethod.Get, "/api/v1/contact", token = token).status.value)
    }

    @Test
    fun registerAndVerifyErrors() = testApplication {
        // Each rule is tested alone, with the other fields valid; the seeded number counts as
        // already taken.
        assertAnswer(400, "firstName is empty Al", client.register("+998907778899", firstName = "Al"))
        assertAnswer(400, "password length must be 6-20", client.register("+998907778899", password = "123"))
        assertAnswer(400, "password must be only digits", client.register("+998907778899", password = "abcdef"))
        assertAnswer(400, "phone number is wrong: 12345", client.register("12345"))
        assertAnswer(400, "The phone number is already exist", client.register("+998911234567"))

        var push = ""
        // Registering the same unconfirmed number twice sends a new push each time, and push keeps
        // the later line.
        repeat(2) {
            assertAnswer(200, "raqamiga yuborildi", client.register("+998907778899"))
            push = pushes.readLine()
            assertContains(push, "phoneNumber=+998907778899")
        }
        // not confirmed yet: no login; after three wrong codes even the right one is refused
        assertEquals(400, client.send(HttpMethod.Post, "/api/v1/login", """{"phone":"+998907778899","password":"654321"}""").status.value)
        repeat(3) { assertAnswer(400, "Xato code yuborildi!", client.verify("+998907778899", "000000")) }
        assertAnswer(400, "Xato code yuborildi!", client.verify("+998907778899", push.substringAfterLast(" ")))
        // Verify gives 400 both for a number never registered and for one already confirmed, such
        // as the seeded user.
        assertAnswer(400, "topilmadi", client.verify("+998900000000", "123456"))
        assertAnswer(400, "raqamli foydalanuvchi alaqachon", client.verify("+998911234567", "123456"))
    }
}
