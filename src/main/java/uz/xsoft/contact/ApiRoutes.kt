/*
 * Maps each HTTP method and path to its own handler object, created on every invocation; one
 * contact path serves POST, PUT, DELETE and GET, so only the method picks the handler.
 */
package uz.xsoft.contact

import io.ktor.server.routing.Routing
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put

/**
 * Typed as (Routing) -> Unit, so it can be passed wherever a routing block is expected.
 */
object ApiRoutes : (Routing) -> Unit {
    override fun invoke(r: Routing): Unit = r.run {
        get("/", IndexHandler())
        post("/api/v1/register", RegisterHandler())
        post("/api/v1/register/verify", VerifyHandler())
        post("/api/v1/login", LoginHandler())
        post("/api/v1/contact", AddContactHandler())
        put("/api/v1/contact", EditContactHandler())
        delete("/api/v1/contact", DeleteContactHandler())
        get("/api/v1/contact", ContactListHandler())
        delete("/api/v1/user", DeleteUserHandler())
    }
}
