package uz.xsoft.contact

import io.ktor.server.routing.Routing
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put

object ApplicationModuleClosure3 : (Routing) -> Unit {
    override fun invoke(r: Routing): Unit = r.run {
        get("/", ApplicationModuleClosure3x1())
        post("/api/v1/register", ApplicationModuleClosure3x2())
        post("/api/v1/register/verify", ApplicationModuleClosure3x3())
        post("/api/v1/login", ApplicationModuleClosure3x4())
        post("/api/v1/contact", ApplicationModuleClosure3x5())
        put("/api/v1/contact", ApplicationModuleClosure3x6())
        delete("/api/v1/contact", ApplicationModuleClosure3x7())
        get("/api/v1/contact", ApplicationModuleClosure3x8())
        delete("/api/v1/user", ApplicationModuleClosure3x9())
    }
}
